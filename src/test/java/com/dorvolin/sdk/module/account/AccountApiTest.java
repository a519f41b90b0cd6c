/*
 * Calls AccountApi against the server the way a game would, and checks both what each answer
 * stores locally and what requests reach the server. Each call reports back through a Cb, which
 * waitFor polls until it holds a result or an error code. Logins can start the play-time timer, so
 * it is cancelled after every test, and one test reads the private timer field by reflection.
 */
package com.dorvolin.sdk.module.account;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;

import com.dorvolin.sdk.TestSupport;
import com.dorvolin.sdk.callback.ApiCallback;
import com.dorvolin.sdk.core.AccountManager;
import com.dorvolin.sdk.module.antiaddction.AntiAddictionManager;
import com.dorvolin.sdk.module.usercenter.floatball.FloatBallManager;
import com.dorvolin.sdk.net.bean.response.BaseResult;
import com.dorvolin.sdk.net.bean.response.LoginResult;
import com.dorvolin.sdk.net.bean.response.PayOrderResult;
import com.dorvolin.sdk.net.bean.response.PlayerInfoResult;
import com.dorvolin.sdk.net.bean.response.RealNameResult;
import com.dorvolin.sdk.net.bean.response.UserInfoResult;
import com.dorvolin.sdk.util.AccountKeyUtil;
import com.dorvolin.sdk.util.SpUtil;
import com.dorvolin.stub.ServerStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

/** AccountApi and AccountManager.logout as a game calls them, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountApiTest {

    private final AccountApi api = AccountApi.getInstance();

    /**
     * Holds the single answer to one call: a result on success, or a code and message on error.
     * await blocks until either one is set.
     */
    static class Cb implements ApiCallback {
        BaseResult result;
        Integer code;
        String msg;

        @Override
        public void onSuccess(BaseResult r) {
            result = r;
        }

        @Override
        public void onError(int c, String m) {
            code = c;
            msg = m;
        }

        Cb await() {
            TestSupport.waitFor("answer", () -> result != null || code != null);
            return this;
        }
    }

    private Cb login(Activity a, String name, String password) {
        // A TreeMap keeps the parameters in sorted key order.
        TreeMap<String, String> p = new TreeMap<>();
        p.put("username", name);
        p.put("password", password);
        Cb cb = new Cb();
        api.login(a, p, cb);
        return cb.await();
    }

    @After
    public void stopTimer() {
        // Without this, a timer started by login would keep posting play-time reports into the
        // next test.
        AntiAddictionManager.getInstance().cancelTimer();
    }

    @Test
    public void loginStoresAccountPostsEventOnlyWhenRealNamedAndStartsPlayTimeReports() {
        ServerStandIn server = TestSupport.server();
        Activity a = TestSupport.startSdk();
        // bob logs in while the real-name state is 0 and alice while it is 1. Only alice should
        // produce a postData event, and the size check of 1 below shows that bob's login sent
        // none.
        server.setRealNameState(0);
        login(a, "bob", "pw");
        server.setRealNameState(1);
        LoginResult r = (LoginResult) login(a, "alice", "pw1").result;

        SharedPreferences sp = SpUtil.getPreferences(a);
        assertEquals("alice", sp.getString("sysdk_username", null));
        assertEquals("pw1", sp.getString("password", null));
        assertEquals(r.getUserId(), sp.getString("user_id", null));
        assertEquals("alice", AccountKeyUtil.getAccountKey(a));
        assertEquals(r.getAccessToken(), AccountKeyUtil.getToken(a));
        // Advancing the looper clock by 1 s lets scheduled tasks run, after which at least two
        // play-time reports are expected.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        TestSupport.waitFor("play-time reports", () -> server.requests("postPlayTime").size() >= 2);
        TestSupport.waitFor("login event", () -> !server.requests("postData").isEmpty());
        List<Map<String, String>> events = server.requests("postData");
        assertEquals(1, events.size());
        assertEquals("alice", events.get(0).get("username"));
        assertEquals(r.getUserId(), events.get(0).get("user_id"));
    }

    @Test
    public void refusedLoginReachesOnErrorWithTheServersCodeAndMessage() {
        TestSupport.server();
        Activity a = TestSupport.startSdk();
        login(a, "carol", "right");
        // The second login, with a different password, is refused. The server's code -1001 and its
        // message reach onError unchanged, and no result is set.
        Cb cb = login(a, "carol", "wrong");
        assertNull(cb.result);
        assertEquals(Integer.valueOf(-1001), cb.code);
        assertEquals("密码错误", cb.msg);
    }

    private Cb order(Activity a, String price) {
        Cb cb = new Cb();
        api.requestPayOrder(a, new HashMap<>(), price, "g1", "6", "info", "http://cp/cb", "Gem", "T1", "ext",
                "nick", "p1", "s1", cb);
        return cb;
    }

    @Test
    public void payOrderRejectsABadPriceBeforeAnyRequestAndReturnsTheOrder() {
        ServerStandIn server = TestSupport.server();
        Activity a = TestSupport.startSdk();
        // The bad price throws synchronously, before any request is sent. That is why the server
        // records only one payOrder request.
        assertThrows(NumberFormatException.class, () -> order(a, "abc"));
        PayOrderResult r = (PayOrderResult) order(a, "6").await().result;
        assertTrue(r.getOrderSn().startsWith("DV"));
        List<Map<String, String>> sent = server.requests("payOrder");
        assertEquals(1, sent.size());
        assertEquals("6", sent.get(0).get("price"));
        assertEquals("g1", sent.get(0).get("goods_id"));
    }

    @Test
    public void saveAgeStoresTheServersAgeForThatUser() {
        ServerStandIn server = TestSupport.server();
        Activity a = TestSupport.startSdk();
        server.setAge(15);
        Cb cb = new Cb();
        api.saveAge(a, "dave", cb);
        cb.await();
        // The age is stored under "age_" + username. The default of -1 shows the key was actually
        // written.
        assertEquals(15, SpUtil.getPreferences(a).getInt("age_dave", -1));
    }

    @Test
    public void infoCallsParseTheirAnswers() {
        ServerStandIn server = TestSupport.server();
        Activity a = TestSupport.startSdk();
        // The login gives the info calls a session, and its user id is compared with the player
        // info below.
        String id = ((LoginResult) login(a, "erin", "pw").result).getUserId();
        server.setRealNameState(0);
        server.setAge(12);
        server.setUserInfo(3);
        Cb real = new Cb();
        Cb info = new Cb();
        Cb player = new Cb();
        // All three requests are in flight together and are awaited in turn.
        api.getRealNameStatus(a, real);
        api.getUserInfo(a, "com.game", "1", info);
        api.getPlayerInfo(a, player);
        RealNameResult r = (RealNameResult) real.await().result;
        assertEquals(0, r.getRealNameState());
        assertEquals(12, r.getAge());
        assertEquals(3, ((UserInfoResult) info.await().result).getMbCouponCount());
        PlayerInfoResult p = (PlayerInfoResult) player.await().result;
        assertEquals("erin", p.getUserName());
        assertEquals(id, p.getUserId());
    }

    @Test
    public void initPayFailsWhileUnpaidAndSucceedsOncePaid() {
        ServerStandIn server = TestSupport.server();
        Activity a = TestSupport.startSdk();
        Cb unpaid = new Cb();
        api.initPay(a, "com.game", unpaid);
        // The unpaid state arrives as onError with code 0, not as a result.
        assertEquals(Integer.valueOf(0), unpaid.await().code);
        assertEquals("未支付", unpaid.msg);
        server.setPaid(true);
        Cb paid = new Cb();
        api.initPay(a, "com.game", paid);
        assertEquals(1, paid.await().result.getData().optInt("pay_status"));
    }

    @Test
    public void logoutClearsSessionStopsPlayTimeTimerAndRemovesFloatBall() throws Exception {
        TestSupport.server();
        Activity a = TestSupport.startSdk();
        AntiAddictionManager manager = AntiAddictionManager.getInstance();
        // This cancels any timer left from SDK start, so that the timer seen below comes from this
        // login.
        manager.cancelTimer();
        Field timer = AntiAddictionManager.class.getDeclaredField("timer");
        timer.setAccessible(true);
        login(a, "frank", "pw");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The timer is created asynchronously after login, so the test polls the private field
        // until it is set.
        TestSupport.waitFor("play-time timer", () -> {
            try {
                return timer.get(manager) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // The snapshot is taken before the float ball is added, so the last assert shows that
        // logout removed exactly the ball and left the game's windows alone.
        List<View> gameWindows = new ArrayList<>(TestSupport.windows(a));
        FloatBallManager.getInstance().showFloatBall();
        assertEquals(gameWindows.size() + 1, TestSupport.windows(a).size());

        AccountManager.getInstance().logout(a);
        assertEquals("", AccountKeyUtil.getToken(a));
        assertEquals("", AccountKeyUtil.getAccountKey(a));
        // A null field shows that logout stopped and dropped the play-time timer.
        assertNull(timer.get(manager));
        assertEquals(gameWindows, TestSupport.windows(a));
    }
}
