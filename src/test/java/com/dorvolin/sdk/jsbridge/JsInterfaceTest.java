/*
 * Drives JsInterface directly, the way page JavaScript would, on an activity where the SDK has
 * started, with no WebView. Close calls are recorded in closes, activity launches are read back
 * one at a time through next, and install makes a package appear installed to the shadow package
 * manager. Each test first checks the case where nothing is installed, then installs packages and
 * repeats.
 */
package com.dorvolin.sdk.jsbridge;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.dorvolin.sdk.TestSupport;
import com.dorvolin.sdk.config.Constants.PrefKeys;
import com.dorvolin.sdk.module.antiaddction.tracker.PlayTimeTracker;
import com.dorvolin.sdk.module.usercenter.UserCenterActivity;
import com.dorvolin.sdk.util.AccountKeyUtil;
import com.dorvolin.sdk.util.SpUtil;
import com.dorvolin.stub.ServerStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** JsInterface as the SDK's web pages call it, on a game activity after the SDK's start. */
@RunWith(RobolectricTestRunner.class)
public class JsInterfaceTest {

    /**
     * These are package names only; install makes them resolvable.
     */
    private static final String WX = "com.tencent.mm";
    private static final String QQ = "com.tencent.mobileqq";

    private ServerStandIn server;
    private Activity activity;
    private JsInterface js;
    /**
     * The list records the flag of each close call in the order the calls arrive.
     */
    private final List<Boolean> closes = new ArrayList<>();

    @Before
    public void setUp() {
        server = TestSupport.server();
        activity = TestSupport.startSdk();
        // The cast picks the constructor overload that takes a WebView. None of the methods tested
        // here need a page.
        js = new JsInterface(activity, (WebView) null);
        js.setOnCloseListener(closes::add);
    }

    @Test
    public void copyOpenWxAndShareGameCopyThenLaunchTheAppOrToastItIsMissing() {
        // Copying does not depend on any app being installed. Each of the three calls puts its
        // text on the clipboard before it tries to launch anything.
        js.copyTheCode("GIFT-1");
        assertEquals("GIFT-1", clip());
        assertEquals("GIFT-1已复制到剪贴板", ShadowToast.getTextOfLatestToast());
        js.openWxOfficalAccounts("dorvolin");
        assertEquals("dorvolin", clip());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("没有安装微信"));
        js.shareGame(1, "http://game/1");
        assertEquals("http://game/1", clip());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("没有安装对应的应用"));
        // With neither package installed, none of the calls started an activity.
        assertNull(next());

        install(WX);
        install(QQ);
        js.openWxOfficalAccounts("dorvolin");
        assertEquals(WX, next().getComponent().getPackageName());
        js.shareGame(1, "http://game/1");
        // Share type 1 is routed to the QQ package.
        assertEquals(QQ, next().getComponent().getPackageName());
    }

    @Test
    public void backToGameClosesOrFinishesAndDoBackNeedsASecondPressWithin2s() throws Exception {
        // With a listener set, backToGame closes with true instead of finishing the activity.
        js.backToGame();
        js.doBack();
        assertEquals("再按一次返回", ShadowToast.getTextOfLatestToast());
        // The press after 2001 ms falls outside the 2 s window, so it counts as a first press
        // again and only toasts. The immediate press after it then closes with true.
        Thread.sleep(2001); // doBack reads the real clock: Robolectric does not shadow it in SDK code
        js.doBack();
        assertEquals(List.of(true), closes);
        js.doBack();
        assertEquals(List.of(true, true), closes);
        assertFalse(activity.isFinishing());

        // With no listener, backToGame falls back to finishing the activity, whatever argument it
        // is given.
        js.setOnCloseListener(null);
        js.backToGame("data");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void getKeyIsTheMd5OfTheSortedQueryAndTheAppKey() throws Exception {
        // For example, {"p":2,"a":"1"} is sorted by key into "a=1&p=2", the app key is appended,
        // and the MD5 hex is taken. An empty object hashes the app key alone.
        assertEquals(md5("a=1&p=2" + server.appKey()), js.getKey("{\"p\":2,\"a\":\"1\"}"));
        assertEquals(md5(server.appKey()), js.getKey("{}"));
    }

    @Test
    public void statisticsReportsTheEventToTheServer() {
        js.statistics("float_click");
        // The report is sent off the calling thread, so the test waits for the server to record
        // it.
        TestSupport.waitFor("event", () -> server.requests("addSdkLog").size() == 1);
        assertEquals("float_click", server.requests("addSdkLog").get(0).get("event"));
    }

    @Test
    public void autoLoginStatePhoneAndIdCardInfoAreStored() {
        // Saving a token for u1 makes u1 the current user, which is why the auto-login state is
        // stored under the key "u1".
        AccountKeyUtil.saveToken(activity, "u1", "t1");
        js.changeAutoLoginState("0");
        assertEquals("0", activity.getSharedPreferences("autoLoginInfo", 0).getString("u1", null));

        js.boundPhoneSuccess("13800000000");
        assertEquals("13800000000", activity.getSharedPreferences("AccountInfo", 0).getString("phone", null));
        SharedPreferences info = SpUtil.getUserInfoPreferences(activity);
        assertEquals("13800000000", info.getString("userinfo_phone", null));
        assertTrue(info.getBoolean("bind_phone", false));

        // The arguments map in order to age, underage, isVerified and playTime.
        js.saveIdCardInfo(16, 1, 1, 90);
        assertEquals(16, info.getInt(PrefKeys.age, 0));
        assertEquals(1, info.getInt(PrefKeys.underage, 0));
        assertEquals(1, info.getInt(PrefKeys.isVerified, 0));
        assertEquals(90, info.getInt(PrefKeys.playTime, 0));
        // The tracker gets the play time through a task posted to the main looper, so the looper
        // must run first.
        ShadowLooper.idleMainLooper();
        assertEquals(90, PlayTimeTracker.getInstance().getPlayTime());
    }

    @Test
    public void toastPhoneBrowserQqGroupAndPortraitPageIntents() {
        js.showToast("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        js.callPhoneNum("10086");
        Intent i = next();
        assertEquals(Intent.ACTION_DIAL, i.getAction());
        assertEquals("tel:10086", i.getDataString());
        js.openBrower("http://example.com/");
        i = next();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("http://example.com/", i.getDataString());

        String group = "mqqopensdkapi://bizAgent/qm/qr?url=g1";
        js.joinQQGroup(group);
        // The group URI has no resolver yet, so nothing starts and a toast is shown instead.
        assertNull(next());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("没有安装QQ"));
        ResolveInfo qq = new ResolveInfo();
        qq.activityInfo = new ActivityInfo();
        qq.activityInfo.packageName = QQ;
        qq.activityInfo.name = QQ + ".Main";
        // A resolver is registered for exactly this data URI, so the check for the QQ package now
        // finds it.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent().setData(Uri.parse(group)), qq);
        js.joinQQGroup(group);
        assertEquals(group, next().getDataString());

        js.jumpToPortraitWebpage("http://page/");
        i = next();
        assertEquals(UserCenterActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("http://page/", i.getStringExtra("url"));
        // The three-argument overload also sets the close-icon and show-at-right extras to true.
        js.jumpToPortraitWebpage("http://page/2", true, true);
        i = next();
        assertEquals(UserCenterActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("http://page/2", i.getStringExtra("url"));
        assertTrue(i.getBooleanExtra("show_close_icon", false));
        assertTrue(i.getBooleanExtra("show_at_right", false));
    }

    @Test
    public void switchAccountLogsOutAndClosesWithFalse() {
        AccountKeyUtil.saveToken(activity, "u1", "t1");
        js.switchAccount();
        // The logout work is posted to the main looper. Afterwards the token reads "" and the
        // close flag is false.
        ShadowLooper.idleMainLooper();
        assertEquals("", AccountKeyUtil.getToken(activity));
        assertEquals(List.of(false), closes);
    }

    @Test
    public void sharesGoToWechatOrQqOnlyWhenInstalled() {
        js.shareTextToWechat("hi");
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        assertNull(next());

        install(WX);
        install(QQ);
        js.shareTextToWechat("hi");
        assertShare(next(), WX);
        js.shareTextToQQ("hi");
        assertShare(next(), QQ);
        // The image is downloaded from the server off the main thread, so the share intent appears
        // only after waiting. The one-element array lets the lambda keep the intent it polled.
        js.shareToWechatMoment("hi", server.putFile("a.png", new byte[]{1, 2, 3}));
        Intent[] image = new Intent[1];
        TestSupport.waitFor("image share", () -> (image[0] = next()) != null);
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", image[0].getComponent().getClassName());
        assertEquals("image/*", image[0].getType());
        assertEquals("hi", image[0].getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(image[0].getParcelableExtra(Intent.EXTRA_STREAM) instanceof Uri);
    }

    @Test
    public void realPhonePayOpensThePayPageOfThatOrder() {
        AccountKeyUtil.saveToken(activity, "u1", "t1");
        js.realPhonePay("DV1");
        Intent i = next();
        assertEquals(UserCenterActivity.class.getName(), i.getComponent().getClassName());
        // The pay page URL is payWebUrl with order_sn and the saved token appended.
        assertEquals(server.baseUrl() + "pay/?ct=index&ac=web&order_sn=DV1&token=t1", i.getStringExtra("url"));
    }


    private Intent next() {
        // This pops the next recorded launch, or returns null when there is none left, which is
        // how the tests assert that nothing started.
        return shadowOf(activity).getNextStartedActivity();
    }

    private String clip() {
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * An activity with a MAIN/LAUNCHER filter makes the package manager report a launch intent for
     * the package, which is what marks it as installed.
     */
    private void install(String pkg) {
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    private static void assertShare(Intent i, String pkg) {
        assertEquals(Intent.ACTION_SEND, i.getAction());
        assertEquals(pkg, i.getComponent().getPackageName());
        assertEquals("text/plain", i.getType());
        assertEquals("hi", i.getStringExtra(Intent.EXTRA_TEXT));
    }

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        // Signum 1 keeps the digest positive, and %032x pads leading zeros to the full 32 hex
        // digits.
        return String.format("%032x", new BigInteger(1, d));
    }
}
