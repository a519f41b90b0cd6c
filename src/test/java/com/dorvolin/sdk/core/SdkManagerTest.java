/*
 * Starts the SDK the way a game does and checks what init leaves behind: the context holders, the
 * domain-derived URLs, the crash handler as the default handler, one game-init request and the two
 * saved switches.
 */
package com.dorvolin.sdk.core;

import android.app.Activity;
import android.content.SharedPreferences;

import com.dorvolin.sdk.TestSupport;
import com.dorvolin.sdk.config.Constants;
import com.dorvolin.sdk.core.lifecycle.ContextHolder;
import com.dorvolin.sdk.crash.CrashHandler;
import com.dorvolin.sdk.util.SpUtil;
import com.dorvolin.stub.ServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SdkManagerTest {

    @Test
    public void initKnowsTheAppLoadsDomainsRegistersCrashHandlerAndSavesGameInitSwitches() {
        ServerStandIn server = TestSupport.server();
        // These two flags come back as the saved values checked below: is_report true and
        // show_game_experience_remind false.
        server.setGameInit(true, false);
        Activity activity = TestSupport.startSdk();

        assertSame(activity.getApplication(), ContextHolder.getContext());
        assertSame(activity, ContextHolder.getCurrentActivity());
        assertTrue(Constants.ApiUrls.gameInitUrl.startsWith(server.baseUrl()));
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        // Exactly one request shows that init asks for the game settings only once.
        assertEquals(1, server.requests("gameInitByAndroid").size());
        SharedPreferences sp = SpUtil.getPreferences(activity);
        assertTrue(sp.getBoolean("is_report", false));
        assertFalse(sp.getBoolean("show_game_experience_remind", true));
    }
}
