/*
 * Gives the tests shared setup. server hands out a reset ServerStandIn, startSdk builds a game
 * activity and blocks until SDK init has stored the game-init answer, and waitFor drives the main
 * looper while work from background threads completes.
 */
package com.dorvolin.sdk;

import android.app.Activity;
import android.view.View;

import com.dorvolin.sdk.core.SdkManager;
import com.dorvolin.sdk.util.SpUtil;
import com.dorvolin.stub.ServerStandIn;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;

/**
 * What the tests share: the server stand-in, the SDK started on a game activity as a game starts
 * it, and waiting for answers that come back through the main looper.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** The stand-in, running, with its answers and records back to their defaults. */
    public static ServerStandIn server() {
        ServerStandIn server = ServerStandIn.start();
        // Answers set by an earlier test would otherwise carry over into this one.
        server.reset();
        return server;
    }

    /** A game activity with SdkManager.init run on it; returns once the game-init answer is saved. */
    public static Activity startSdk() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkManager.getInstance().init(activity);
        // The "is_report" key appears only once the game-init answer has been saved, so tests that
        // use the returned activity see init finished.
        waitFor("game init saved", () -> SpUtil.getPreferences(activity).contains("is_report"));
        return activity;
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // nanoTime is monotonic, so the 10 s deadline (10,000,000,000 ns) is not affected by
        // changes to the wall clock.
        long end = System.nanoTime() + 10_000_000_000L;
        while (true) {
            // Idling runs tasks posted to the main looper, such as callbacks from network threads.
            // The condition is checked only after that, and the 10 ms sleep gives background
            // threads time to progress.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > end) {
                // fail throws, which ends the loop.
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The windows added through the activity's WindowManager that are still there. */
    public static List<View> windows(Activity activity) {
        return ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
    }
}
