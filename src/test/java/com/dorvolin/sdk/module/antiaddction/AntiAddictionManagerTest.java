package com.dorvolin.sdk.module.antiaddction;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorvolin.sdk.TestSupport;
import com.dorvolin.sdk.callback.ApiCallback;
import com.dorvolin.sdk.module.account.AccountApi;
import com.dorvolin.sdk.module.antiaddction.activity.CertificationActivity;
import com.dorvolin.sdk.module.antiaddction.dialog.AntiAddictionDialog;
import com.dorvolin.sdk.module.antiaddction.tracker.PlayTimeTracker;
import com.dorvolin.sdk.module.login.activity.PageContainerActivity;
import com.dorvolin.sdk.net.bean.response.BaseResult;
import com.dorvolin.sdk.util.AccountKeyUtil;
import com.dorvolin.sdk.util.ResUtil;
import com.dorvolin.stub.ServerStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** Play-time reports after a login, the reminder dialog and the certification page. */
@RunWith(RobolectricTestRunner.class)
public class AntiAddictionManagerTest {

    /**
     * One instance for every test, so its timer and other state outlive each test unless cleared.
     */
    private static final AntiAddictionManager MANAGER = AntiAddictionManager.getInstance();

    /**
     * Runs after every test, even a failed one, so no report keeps firing on the shared manager.
     */
    @After
    public void stopTimer() {
        MANAGER.cancelTimer();
    }

    @Test
    public void reportGoesOutAfterOneSecondThenOnATimerAndTheForcedPromptLogsOut() throws Exception {
        ServerStandIn server = TestSupport.server();
        // The reply text carries HTML tags, which the dialog is expected to render away.
        server.setNextPlayTime(0, 1, 10, 5, "<b>时间到</b>");
        Activity activity = TestSupport.startSdk();
        // The first report is due one second after the login callback ran, measured on the same
        // uptime clock the looper uses.
        long due = login(activity) + 1000;

        // Advances the looper to one millisecond short of the due time; e.g. login at 5000 and now
        // 5200 idles 799 ms to reach 5999.
        idleMainLooper(due - 1 - SystemClock.uptimeMillis(), MILLISECONDS);
        login(activity.getApplication()); // a round trip without a loading dialog, which would move the clock
        // Nothing may be sent before the full second has passed, not even after another login.
        assertTrue(server.requests("postPlayTime").isEmpty());
        // This last millisecond reaches the due time, so the report goes out and its answer
        // arrives.
        idleMainLooper(1, MILLISECONDS);
        TestSupport.waitFor("forced prompt", () -> ShadowDialog.getLatestDialog() instanceof AntiAddictionDialog);
        // The first captured postPlayTime request is the one the login scheduled, sent with the
        // logged-in username.
        Map<String, String> report = server.requests("postPlayTime").get(0);
        assertEquals("20", report.get("type"));
        assertEquals("anti", report.get("username"));
        // The repeating timer is running once the first report has been answered.
        Timer timer = timer();
        assertNotNull(timer);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("时间到", text(dialog, "tv_remind"));
        // Confirming the forced prompt must close it, clear the stored token and drop the timer
        // field.
        dialog.findViewById(id(dialog, "btn_confirm")).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("", AccountKeyUtil.getToken(activity));
        assertNull(timer());
        // A cancelled java.util.Timer throws IllegalStateException on schedule, so this proves the
        // old timer was cancelled and not just forgotten.
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 60_000));
    }

    @Test
    public void answersResetTheTrackerOrStartCertificationOnceACycle() {
        ServerStandIn server = TestSupport.server();
        // With game init enabling both flags, reports go out and their answers are acted on.
        server.setGameInit(true, true);
        Activity activity = TestSupport.startSdk();
        PlayTimeTracker tracker = PlayTimeTracker.getInstance();
        // Preloads a tracker value so the first answer visibly resets it to -1.
        tracker.update(5, 1);
        login(activity);
        idleMainLooper(1000, MILLISECONDS);
        // That first answer only resets the tracker; it neither starts a page nor shows a dialog.
        TestSupport.waitFor("tracker reset", () -> tracker.getPlayTime() == -1);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(ShadowDialog.getLatestDialog() instanceof AntiAddictionDialog);

        // Each report sent while this reply is set gets the same answer.
        server.setNextPlayTime(10, 2, 10, 0, "left 10");
        MANAGER.reportPlayTime(activity, 20);
        idleMainLooper(500, MILLISECONDS);
        MANAGER.reportPlayTime(activity, 20);
        idleMainLooper(500, MILLISECONDS);
        // After these two reports a non-forced certification page is expected, carrying the play
        // time and message from the reply as extras.
        Intent cert = nextStarted(activity);
        assertEquals(CertificationActivity.class.getName(), cert.getComponent().getClassName());
        assertFalse(cert.getBooleanExtra("is_force", true));
        assertFalse(cert.getBooleanExtra("is_login", true));
        assertTrue(cert.getBooleanExtra("is_show_experience", false));
        assertEquals(10, cert.getIntExtra("play_time", 0));
        assertEquals("left 10", cert.getStringExtra("game_experience_msg"));

        // A timer tick half a second later brings a new answer; the tracker takes its play time of
        // 8.
        server.setNextPlayTime(8, 9, 10, 0, "left 8");
        idleMainLooper(500, MILLISECONDS);
        TestSupport.waitFor("second report", () -> tracker.getPlayTime() == 8);
        // No second certification page opens within the same cycle.
        assertNull(shadowOf(activity).getNextStartedActivity());

        server.setNextPlayTime(0, 9, 10, 0, "时间到");
        MANAGER.reportPlayTime(activity, 20);
        idleMainLooper(1000, MILLISECONDS);
        // An answer with no time left starts the page again, now forced.
        Intent forced = nextStarted(activity);
        assertTrue(forced.getBooleanExtra("is_force", false));

        // Building the page from the first intent shows how the extras become the page URL.
        CertificationActivity page = Robolectric.buildActivity(CertificationActivity.class, cert).setup().get();
        String url = shadowOf((WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0))
                .getLastLoadedUrl();
        // Booleans go in as 0 or 1, the space in the message is percent-encoded, and the username
        // and current token are appended.
        assertEquals(server.baseUrl() + "static/sdkh5/index.html?page=certification&is_force=0&is_login=0"
                + "&is_show_experience=1&play_time=10&game_experience_msg=left%2010"
                + "&username=anti&token=" + AccountKeyUtil.getToken(activity), url);
        // Back closes a non-forced page.
        page.onBackPressed();
        assertTrue(page.isFinishing());

        // A forced page ignores back and stays open.
        page = Robolectric.buildActivity(CertificationActivity.class, forced).setup().get();
        page.onBackPressed();
        assertFalse(page.isFinishing());
    }

    @Test
    public void normalPromptShowsHtmlAndItsCloseOnlyDismissesAndFinishesThePageContainer() {
        ServerStandIn server = TestSupport.server();
        // The reply text holds a font tag that must not show up in the dialog.
        server.setNextPlayTime(20, 1, 30, 0, "还剩<font color='red'>20</font>分钟");
        Activity activity = TestSupport.startSdk();
        login(activity);
        PageContainerActivity page = Robolectric.buildActivity(PageContainerActivity.class).setup().get();
        idleMainLooper(1000, MILLISECONDS);
        TestSupport.waitFor("prompt", () -> ShadowDialog.getLatestDialog() instanceof AntiAddictionDialog);

        Dialog dialog = ShadowDialog.getLatestDialog();
        // HTML is rendered, so only the plain characters remain.
        assertEquals("还剩20分钟", text(dialog, "tv_remind"));
        // The close button only dismisses the dialog. It finishes the PageContainerActivity but
        // not the game activity, and the login token stays set.
        dialog.findViewById(id(dialog, "tv_close")).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(page.isFinishing());
        assertFalse(activity.isFinishing());
        assertFalse(AccountKeyUtil.getToken(activity).isEmpty());
    }

    @Test
    public void noReportWhenGameInitSaysNotTo() {
        ServerStandIn server = TestSupport.server();
        // Game init with both flags off means no play-time report is ever sent.
        server.setGameInit(false, false);
        Activity activity = TestSupport.startSdk();
        login(activity);
        idleMainLooper(1000, MILLISECONDS);
        // A second login must not start reporting either.
        login(activity);
        assertTrue(server.requests("postPlayTime").isEmpty());
    }

    /**
     * Logs in and blocks until the success callback, then returns the uptime at which it ran; the
     * timing test counts its one-second delay from there.
     */
    private static long login(Context context) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("username", "anti");
        params.put("password", "pw");
        // -1 marks "not yet", since uptime is never negative.
        long[] at = {-1};
        AccountApi.getInstance().login(context, params, new ApiCallback() {
            @Override
            public void onSuccess(BaseResult result) {
                at[0] = SystemClock.uptimeMillis();
            }

            @Override
            public void onError(int code, String message) {
            }
        });
        // Waits for the callback, so an error reply would only end by timing out.
        TestSupport.waitFor("login", () -> at[0] >= 0);
        return at[0];
    }

    /**
     * Waits until an activity start is recorded and returns that intent.
     */
    private static Intent nextStarted(Activity activity) {
        Intent[] next = {null};
        // Robolectric removes the intent from its queue when it is read, so the lambda keeps the
        // one it got instead of polling again.
        TestSupport.waitFor("certification", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Reads the manager's private timer field by reflection; it is null after logout.
     */
    private static Timer timer() throws Exception {
        Field field = AntiAddictionManager.class.getDeclaredField("timer");
        field.setAccessible(true);
        return (Timer) field.get(MANAGER);
    }

    /**
     * View ids are looked up by name through ResUtil, the same way the SDK's own views are
     * resolved.
     */
    private static int id(Dialog dialog, String name) {
        return ResUtil.getId(dialog.getContext(), name);
    }

    private static String text(Dialog dialog, String name) {
        return ((TextView) dialog.findViewById(id(dialog, name))).getText().toString();
    }
}
