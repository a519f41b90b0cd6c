package com.dorvolin.example;

import android.view.View;

import com.dorvolin.stub.ServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/**
 * Runs the example game under Robolectric, which plays the Android system's part, against the
 * server stand-in: `mvn -q test -Pexample`.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

    @Test
    public void run() throws Exception {
        ServerStandIn.start();
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews();
        // The system's part: let the main thread run while the login answer comes back.
        for (int i = 0; i < 500 && windows.isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        System.out.println(windows.isEmpty() ? "float ball not shown" : "float ball shown");
    }
}
