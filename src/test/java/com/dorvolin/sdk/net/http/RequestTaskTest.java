package com.dorvolin.sdk.net.http;

import android.app.Activity;
import android.os.Looper;

import com.dorvolin.sdk.TestSupport;
import com.dorvolin.sdk.config.Constants;
import com.dorvolin.sdk.net.bean.request.BaseRequest;
import com.dorvolin.sdk.net.bean.request.LoginRequest;
import com.dorvolin.sdk.net.bean.response.BaseResult;
import com.dorvolin.sdk.util.AccountKeyUtil;
import com.dorvolin.stub.ServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** RequestTask: signed POST, answer on the main thread, failure answer and cache. */
@RunWith(RobolectricTestRunner.class)
public class RequestTaskTest {

    private volatile String body;
    private Thread answeredOn;

    private String call(Activity a, String url, boolean cache) {
        return call(a, new BaseRequest(url), cache);
    }

    private String call(Activity a, BaseRequest request, boolean cache) {
        body = null;
        new RequestTask(a, request, r -> body = r).setCache(cache).execute();
        TestSupport.waitFor("answer", () -> body != null);
        return body;
    }

    @Test
    public void signedRequestFromAnyThreadIsAcceptedAndAnsweredOnTheMainThread() throws Exception {
        ServerStandIn server = TestSupport.server();
        Activity a = TestSupport.startSdk();
        AccountKeyUtil.saveToken(a, "gina", "tok1");
        BaseRequest request = new BaseRequest(Constants.ApiUrls.gameInitUrl).put("note", "a b&c=中");
        CompletableFuture.runAsync(() -> new RequestTask(a, request, r -> {
            answeredOn = Thread.currentThread();
            body = r;
        }).execute()).get();
        TestSupport.waitFor("answer", () -> body != null);

        assertSame(Looper.getMainLooper().getThread(), answeredOn);
        assertEquals(1, new BaseResult(body).getState());
        List<Map<String, String>> sent = server.requests("gameInitByAndroid");
        Map<String, String> last = sent.get(sent.size() - 1);
        assertEquals("a b&c=中", last.get("note"));
        assertEquals("tok1", last.get("token"));
        assertTrue(last.get("time").matches("\\d+"));
    }

    private static LoginRequest login(Activity a, String name, String password) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put(Constants.ParamKeys.usernameParam, name);
        params.put(Constants.ParamKeys.passwordParam, password);
        return new LoginRequest(a, params);
    }

    @Test
    public void failedNetworkGivesTheLastGoodBodyOfTheSameRequestOrANetworkUnavailableAnswer() {
        ServerStandIn server = TestSupport.server();
        Activity a = TestSupport.startSdk();
        server.setGameInit(false, true);
        String url = Constants.ApiUrls.gameInitUrl;
        String refusedUrl = server.baseUrl() + "user/?ct=no&ac=such";
        String good = call(a, url, true);
        String goodLogin = call(a, login(a, "player07", "pw"), true);
        assertEquals(0, new BaseResult(call(a, refusedUrl, true)).getState());
        server.stop();

        BaseResult otherLogin = new BaseResult(call(a, login(a, "lena.k", "wrong"), true));
        assertEquals(Constants.ResultKeys.NETWORK_UNAVAILABLE, otherLogin.getCode());
        assertEquals(goodLogin, call(a, login(a, "player07", "pw"), true));
        assertEquals(good, call(a, url, true));
        BaseResult failed = new BaseResult(call(a, url, false));
        assertEquals(0, failed.getState());
        assertEquals(Constants.ResultKeys.NETWORK_UNAVAILABLE, failed.getCode());
        assertEquals(Constants.ResultKeys.NETWORK_UNAVAILABLE, new BaseResult(call(a, refusedUrl, true)).getCode());
    }
}
