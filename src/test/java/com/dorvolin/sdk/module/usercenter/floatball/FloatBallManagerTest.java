package com.dorvolin.sdk.module.usercenter.floatball;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorvolin.sdk.R;
import com.dorvolin.sdk.TestSupport;
import com.dorvolin.sdk.callback.ApiCallback;
import com.dorvolin.sdk.config.DomainConfig;
import com.dorvolin.sdk.module.account.AccountApi;
import com.dorvolin.sdk.net.bean.response.BaseResult;
import com.dorvolin.sdk.util.SpUtil;
import com.dorvolin.sdk.widget.dialog.FloatDialog;
import com.dorvolin.sdk.widget.x5.X5WebView;
import com.dorvolin.stub.ServerStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** FloatBallManager as a game drives it, in a landscape activity, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class FloatBallManagerTest {

    private final FloatBallManager manager = FloatBallManager.getInstance();
    private Activity activity;

    @After
    public void tearDown() {
        manager.destroy();
    }

    /**
     * Must run before anything is shown; the location and guide settings apply to later
     * showFloatBall calls.
     */
    private void start(ServerStandIn server) {
        server.setGameInit(false, false);
        activity = TestSupport.startSdk();
        manager.setShowLocation(FloatBallManager.LOCATION_LEFT, 0.3f);
        manager.setTipEnabled(false);
    }

    /**
     * Returns the window whose tree contains the given child, or null if none is showing.
     */
    private View window(int childId) {
        for (View v : TestSupport.windows(activity)) {
            if (v.findViewById(childId) != null) {
                return v;
            }
        }
        return null;
    }

    private int count() {
        return TestSupport.windows(activity).size() - 1;
    }

    private static WindowManager.LayoutParams params(View window) {
        return (WindowManager.LayoutParams) window.getLayoutParams();
    }

    private static void touch(View v, int action, float x, float y) {
        // The event times are fixed at 0, so how long a press lasts is set only by idling the
        // looper between events.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static void idle(long ms) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Down and up at one point with no time in between are a quick tap; the user center it opens
     * is the latest dialog.
     */
    private FloatDialog tap(View ball) {
        touch(ball, MotionEvent.ACTION_DOWN, 5, 5);
        touch(ball, MotionEvent.ACTION_UP, 5, 5);
        return (FloatDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void ballShowsAtDefaultOrSavedPlaceDragIsClampedAndSnapsThenHidesHalfOffAndComesBackOnAPress() {
        start(TestSupport.server());
        View decor = activity.getWindow().getDecorView();
        int w = decor.getWidth();
        int h = decor.getHeight();
        // The ball's side is an eighth of the shorter screen side.
        int side = Math.min(w, h) / 8;

        manager.showFloatBall();
        WindowManager.LayoutParams p = params(window(R.id.iv_logo));
        assertEquals(side, p.width);
        assertEquals(0, p.x);
        // The default y is the free height times the ratio; e.g. h = 480 and side = 60 give (420 ×
        // 0.3) = 126.
        assertEquals((int) ((h - side) * 0.3f), p.y);

        // A saved position replaces the default on the next show.
        SpUtil.saveFloatBallPosition(activity, w - side, 50);
        manager.showFloatBall();
        // Showing again reuses the ball's window instead of adding a second one.
        assertEquals(1, count());
        View ball = window(R.id.iv_logo);
        p = params(ball);
        assertEquals(w - side, p.x);
        assertEquals(50, p.y);

        touch(ball, MotionEvent.ACTION_DOWN, w - side / 2f, 50 + side / 2f);
        // Dragging keeps the ball's centre under the finger, so x becomes 30, and y is clamped at
        // h - side instead of going off-screen.
        touch(ball, MotionEvent.ACTION_MOVE, side / 2f + 30, h + 500);
        assertEquals(30, p.x);
        assertEquals(h - side, p.y);
        touch(ball, MotionEvent.ACTION_UP, side / 2f + 30, h + 500);
        // Release snaps to the nearer edge, here the left, and saves y under that x.
        assertEquals(0, p.x);
        assertEquals(Integer.valueOf(h - side), SpUtil.getFloatBallPosition(activity).get(0));

        // The ball is still whole 2.9 s after release.
        idle(2_900);
        assertEquals(0, params(ball).x);
        idle(600);
        // By 3.5 s it has slid half its width off the edge.
        assertEquals(-ball.getMeasuredWidth() / 2, params(ball).x);

        // A quick flick from the hidden ball opens nothing and stays at the edge it was dropped at.
        float y = h - side / 2f;
        touch(ball, MotionEvent.ACTION_DOWN, 5, y);
        // A fast drag from the hidden ball counts as a move, not a tap.
        touch(ball, MotionEvent.ACTION_MOVE, w - 40, y);
        touch(ball, MotionEvent.ACTION_UP, w - 40, y);
        idle(400);
        assertEquals(ball, window(R.id.iv_logo));
        assertEquals(w - side, params(ball).x);
        // It lands on the right edge and saves its y under x = w - side.
        assertEquals(Integer.valueOf(h - side), SpUtil.getFloatBallPosition(activity).get(w - side));

        // A slow press on the hidden ball only brings it back; the ball still takes the next tap.
        idle(3_500);
        // A 350 ms press on the hidden ball only brings it back into full view.
        touch(ball, MotionEvent.ACTION_DOWN, w - 5, y);
        idle(350);
        touch(ball, MotionEvent.ACTION_UP, w - 5, y);
        assertEquals(ball, window(R.id.iv_logo));
        assertEquals(w - side, params(ball).x);
        idle(3_500);
        // The next quick tap opens the user center, which removes the ball's window.
        touch(ball, MotionEvent.ACTION_DOWN, w - 5, y);
        touch(ball, MotionEvent.ACTION_UP, w - 5, y);
        idle(400);
        assertNull(window(R.id.iv_logo));

        // A freshly shown ball is whole, so a slow tap on it opens the user center.
        idle(3_500);
        manager.showFloatBall();
        ball = window(R.id.iv_logo);
        // On a whole ball even a 350 ms press counts as a tap.
        touch(ball, MotionEvent.ACTION_DOWN, w - 5, y);
        idle(350);
        touch(ball, MotionEvent.ACTION_UP, w - 5, y);
        assertNull(window(R.id.iv_logo));
    }

    @Test
    public void tapOpensUserCenterBackGoesToPageAndCloseBringsBallBackUnlessPageSaysNo() {
        ServerStandIn server = TestSupport.server();
        start(server);
        TreeMap<String, String> login = new TreeMap<>();
        login.put("username", "floatuser");
        login.put("password", "pw123456");
        AtomicBoolean loggedIn = new AtomicBoolean();
        AccountApi.getInstance().login(activity, login, new ApiCallback() {
            @Override
            public void onSuccess(BaseResult result) {
                loggedIn.set(true);
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
        TestSupport.waitFor("login", loggedIn::get);
        // The user-info reply set here is what the red point reflects after the user center
        // closes.
        server.setUserInfo(3);
        manager.showFloatBall();
        // The bubble JSON is carried into the user center URL.
        manager.showBubble(0, "", "", 0, 0, 0, "{\"id\":7}");
        View ball = window(R.id.iv_logo);
        View decor = activity.getWindow().getDecorView();

        FloatDialog dialog = tap(ball);
        assertTrue(dialog.isDialogShowing());
        assertNull(window(R.id.iv_logo));
        // The dialog covers the whole decor view.
        assertEquals(decor.getWidth(), dialog.getWindow().getAttributes().width);
        assertEquals(decor.getHeight(), dialog.getWindow().getAttributes().height);
        X5WebView web = dialog.findViewById(R.id.wv);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(DomainConfig.userCenterUrl
                + "?orientation=landscape&username=floatuser&token="));
        assertTrue(url, url.endsWith("&bubble_json={\"id\":7}"));

        // Back is passed to the page as a script call and leaves the dialog open.
        dialog.onBackPressed();
        assertEquals("javascript:android_back()", shadowOf(web).getLastLoadedUrl());
        assertTrue(dialog.isDialogShowing());
        AtomicReference<Uri[]> chosen = new AtomicReference<>();
        // The page's file chooser starts an activity for a result; the result passed through the
        // manager reaches the chooser's callback.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, chosen::set, null);
        Uri picked = Uri.parse("content://files/1");
        manager.onActivityResult(shadowOf(activity).getNextStartedActivityForResult().requestCode,
                Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, chosen.get());

        // Back-to-game closes the dialog, shows the ball again and updates the red point.
        web.getJsInterface().backToGame();
        TestSupport.waitFor("red point", () -> ball.findViewById(R.id.iv_red_point).getVisibility() == View.VISIBLE);
        assertFalse(dialog.isDialogShowing());
        assertEquals(ball, window(R.id.iv_logo));

        server.setUserInfo(0);
        dialog = tap(ball);
        web = dialog.findViewById(R.id.wv);
        // The bubble was used by the first opening, so it is not sent again.
        assertFalse(shadowOf(web).getLastLoadedUrl().contains("bubble_json"));
        // Closing with false also closes the dialog, but the ball stays hidden.
        web.getJsInterface().getOnCloseListener().onClose(false);
        TestSupport.waitFor("red point gone", () -> ball.findViewById(R.id.iv_red_point).getVisibility() == View.GONE);
        assertFalse(dialog.isDialogShowing());
        assertNull(window(R.id.iv_logo));
    }

    @Test
    public void bubbleTipShowsBesideBallForItsDurationFingerGuideOnceAndRedPoint() {
        start(TestSupport.server());
        manager.showFloatBall();
        View ball = window(R.id.iv_logo);
        manager.showBubble(1, "新礼包", "", 0, 1, 5, "{}");
        // With these arguments the tip is still hidden after 60.5 s and showing by 62 s.
        idle(60_500);
        assertNull(window(R.id.tv_describe));
        idle(1_500);
        View tip = window(R.id.tv_describe);
        assertEquals("新礼包", ((TextView) tip.findViewById(R.id.tv_describe)).getText().toString());
        WindowManager.LayoutParams b = params(ball);
        WindowManager.LayoutParams t = params(tip);
        // The tip sits 10 px to the right of the ball, vertically centred on it.
        assertEquals(b.x + b.width + 10, t.x);
        assertEquals(b.y + (b.height - t.height) / 2, t.y);
        // It stays up for at least 3.5 s after appearing and is gone 1.5 s later.
        idle(3_500);
        assertEquals(tip, window(R.id.tv_describe));
        idle(1_500);
        assertNull(window(R.id.tv_describe));

        manager.setTipEnabled(true);
        manager.showFloatBall();
        ball = window(R.id.iv_logo);
        // With the guide on, an empty bubble adds the finger guide as the third window, next to
        // the ball.
        manager.showBubble(0, "", "", 0, 0, 0, "");
        assertEquals(2, count());
        assertEquals(params(ball).x + params(ball).width, params(TestSupport.windows(activity).get(2)).x);
        // Pressing the ball removes the guide and records that it was clicked.
        touch(ball, MotionEvent.ACTION_DOWN, 5, 5);
        assertEquals(1, count());
        assertTrue(SpUtil.isFingerTipClicked(activity));
        manager.showFloatBall();
        // Once clicked, the guide is never shown again.
        manager.showBubble(0, "", "", 0, 0, 0, "");
        assertEquals(1, count());

        View dot = window(R.id.iv_logo).findViewById(R.id.iv_red_point);
        // A count above 0 shows the dot; 0 hides it.
        manager.updateRedPoint(2);
        assertEquals(View.VISIBLE, dot.getVisibility());
        manager.updateRedPoint(0);
        assertEquals(View.GONE, dot.getVisibility());
    }

    @Test
    public void destroyRemovesEveryWindowAndPendingBubble() {
        start(TestSupport.server());
        manager.setTipEnabled(true);
        manager.showFloatBall();
        manager.showBubble(0, "", "", 0, 0, 0, "");
        manager.showBubble(1, "礼包", "", 0, 0, 10, "");
        idle(1_500);
        // The ball, the finger guide and the first tip are all showing.
        assertEquals(3, count());
        // This tip would only appear later, so destroy must cancel it.
        manager.showBubble(1, "礼包", "", 0, 1, 10, "");
        manager.destroy();
        assertEquals(0, count());
        // Past the delay, the cancelled tip still does not appear.
        idle(62_000);
        assertEquals(0, count());

        manager.showFloatBall();
        FloatDialog dialog = tap(window(R.id.iv_logo));
        // destroy also closes an open user center.
        manager.destroy();
        idle(1_000);
        assertFalse(dialog.isDialogShowing());
        assertEquals(0, count());
    }
}
