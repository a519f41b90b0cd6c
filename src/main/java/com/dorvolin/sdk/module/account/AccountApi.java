/*
 * Wraps the account server calls in a lazily created singleton. Each request method builds a
 * request bean, hands it with a RequestCallback to a RequestTask, and calls execute. The raw
 * response is parsed into a result object. It goes to ApiCallback.onSuccess when its state equals
 * the shared success code, and to onError with the result's code and message otherwise. Login also
 * stores the user name, user id and token, reports a platform login event for real-name users, and
 * starts anti-addiction play-time reporting. initPay sends no request of its own and hands off to
 * PayManager.
 */
package com.dorvolin.sdk.module.account;

import android.content.Context;
import android.text.TextUtils;

import com.dorvolin.sdk.callback.ApiCallback;
import com.dorvolin.sdk.config.Constants;
import com.dorvolin.sdk.net.bean.request.LoginRequest;
import com.dorvolin.sdk.net.bean.request.PlayerInfoRequest;
import com.dorvolin.sdk.net.bean.request.RealNameRequest;
import com.dorvolin.sdk.net.bean.request.SaveAgeRequest;
import com.dorvolin.sdk.net.bean.request.PayOrderRequest;
import com.dorvolin.sdk.net.bean.request.AppConfig;
import com.dorvolin.sdk.net.bean.request.UserInfoRequest;
import com.dorvolin.sdk.net.bean.response.LoginResult;
import com.dorvolin.sdk.net.bean.response.PlayerInfoResult;
import com.dorvolin.sdk.net.bean.response.RealNameResult;
import com.dorvolin.sdk.net.bean.response.SaveAgeResult;
import com.dorvolin.sdk.net.bean.response.PayOrderResult;
import com.dorvolin.sdk.net.bean.response.UserInfoResult;
import com.dorvolin.sdk.net.http.RequestTask;
import com.dorvolin.sdk.net.http.RequestCallback;
import com.dorvolin.sdk.util.SpUtil;
import com.dorvolin.sdk.util.AccountKeyUtil;
import com.dorvolin.sdk.module.antiaddction.AntiAddictionManager;
import com.dorvolin.sdk.module.record.GameRecordManager;
import com.dorvolin.sdk.module.record.event.PlatformLoginEvent;
import com.dorvolin.sdk.module.pay.PayManager;

import java.util.Map;
import java.util.TreeMap;

public class AccountApi {

    /**
     * Volatile so that, with the double-checked locking in getInstance, other threads see a fully
     * built instance and not a partly constructed one.
     */
    private static volatile AccountApi instance;

    public static AccountApi getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both passed the outer check from each creating one.
        if (instance == null) {
            synchronized (AccountApi.class) {
                if (instance == null) {
                    instance = new AccountApi();
                }
            }
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private AccountApi() {
    }

    /**
     * Unlike the other request methods, callback is used here without a null check, so callers of
     * login must pass a non-null ApiCallback.
     */
    public void login(final Context context, TreeMap<String, String> params,
                      final ApiCallback callback) {
        LoginRequest bean = new LoginRequest(context, params);
        RequestTask dispatcher = new RequestTask(context, bean,
                new RequestCallback() {
                    @Override
                    public void onResponse(String response) {
                        LoginResult result = new LoginResult(response);
                        // Any state other than the success code goes straight to onError, and none
                        // of the storage or reporting below happens.
                        if (Constants.ResultKeys.successCode == result.getState()) {
                            String userName = result.getUserName();
                            // The user name is stored together with the static AppConfig.password,
                            // and only when both are non-empty, so the password must already be
                            // set when the response arrives.
                            if (!TextUtils.isEmpty(AppConfig.password)
                                    && !TextUtils.isEmpty(userName)) {
                                SpUtil.saveUserName(context, userName, AppConfig.password);
                            }
                            // An empty user id leaves any previously stored id in place.
                            if (!TextUtils.isEmpty(result.getUserId())) {
                                SpUtil.saveUserId(context, result.getUserId());
                            }
                            String token = result.getAccessToken();
                            // The token is stored under the user name, so it is skipped when
                            // either value is empty.
                            if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(token)) {
                                AccountKeyUtil.saveToken(context, userName, token);
                            }
                            // Only a real-name state of exactly 1 sends the platform login event;
                            // any other value skips it.
                            if(1 == result.getRealNameState()){
                                //上报已登录实名的平台
                                GameRecordManager.getInstance().post(new PlatformLoginEvent("应用宝",true,result.getUserId(),userName));
                            }
                            // The age from the result is passed as reportPlayTime's type, and the
                            // application context is what its delayed first request later
                            // receives.
                            AntiAddictionManager.getInstance().reportPlayTime(context.getApplicationContext(),result.getAge());
                            // The callback fires only after the user data has been stored and the
                            // play-time reporting has started.
                            callback.onSuccess(result);
                        } else {
                            callback.onError(result.getCode(), result.getErrorMessage());
                        }
                    }
                });
        dispatcher.execute();
    }

    /**
     * 请求订单号
     */
    public void requestPayOrder(Context context, Map<String, String> params, String price,
                                String goodsId, String money, String callBackInfo, String callBackUrl,
                                String goodsName, String transactionNum, String ext, String playerNickname,
                                String playerId, String serverId,
                                final ApiCallback callback) {
        // 校验价格格式，格式不对时抛出 NumberFormatException
        if (!TextUtils.isEmpty(price)) {
            // The parsed value is thrown away; the parse exists only so that a malformed price
            // throws NumberFormatException before any request is built. For example, "6.00" passes
            // through Float, "6" passes through Integer, and "6a" throws. A null or empty price
            // skips the check.
            int index = price.indexOf(".");
            if (index != -1) {
                Float.valueOf(price);
            } else {
                // A whole-number price must fit in an int, so "3000000000" throws here even though
                // it is all digits.
                Integer.valueOf(price);
            }
        }

        // The order fields are handed to the request bean as given; only price has been checked.
        PayOrderRequest bean = new PayOrderRequest(context, params, price, goodsId, money,
                callBackInfo, callBackUrl, goodsName, transactionNum, ext,playerNickname,playerId,serverId);

        RequestTask dispatcher = new RequestTask(context, bean,
                new RequestCallback() {

                    @Override
                    public void onResponse(String response) {
                        PayOrderResult result = new PayOrderResult(response);
                        // Same state-to-callback routing as login, but with no side effects on
                        // success.
                        if (Constants.ResultKeys.successCode == result.getState()) {
                            callback.onSuccess(result);
                        } else {
                            callback.onError(result.getCode(), result.getErrorMessage());
                        }
                    }
                });
        dispatcher.execute();
    }

    /**
     * Runs without a loading indicator and tolerates a null callback, so it can be fired in the
     * background.
     */
    public void saveAge(final Context context, final String userName, final ApiCallback callback) {
        SaveAgeRequest bean = new SaveAgeRequest(context, userName);
        // setShowLoading is chained onto the new task, and its return value is what gets assigned
        // to dispatcher and executed.
        RequestTask dispatcher = new RequestTask(context, bean, new RequestCallback() {

            @Override
            public void onResponse(String response) {
                SaveAgeResult result = new SaveAgeResult(response);
                // The local age update happens only on success; on failure the stored age for
                // userName is left unchanged.
                if (Constants.ResultKeys.successCode == result.getState()) {
                    //更新当前用户的年龄
                    GameRecordManager.getInstance().updateAge(context, userName, (int) result.getAge());

                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(result.getCode(), result.getErrorMessage());
                    }
                }

            }
        }).setShowLoading(false);
        dispatcher.execute();
    }

    /**
     * The request is built from the context alone, with no loading indicator and a null-tolerant
     * callback.
     */
    public void getRealNameStatus(Context context, final ApiCallback callback) {
        RealNameRequest bean = new RealNameRequest(context);
        RequestTask dispatcher = new RequestTask(context, bean, new RequestCallback() {

            @Override
            public void onResponse(String response) {
                RealNameResult result = new RealNameResult(response);
                if (Constants.ResultKeys.successCode == result.getState()) {
                    if (callback != null) {
                        callback.onSuccess(result);

                    }
                } else {
                    if (callback != null) {
                        callback.onError(result.getCode(), result.getErrorMessage());
                    }
                }

            }
        }).setShowLoading(false);
        dispatcher.execute();
    }

    /**
     * Keeps the default loading behaviour, unlike saveAge and getRealNameStatus.
     */
    public void getUserInfo(Context context, String packageName, String applicationType, ApiCallback callback) {
        UserInfoRequest bean = new UserInfoRequest(context, packageName, applicationType);
        RequestTask dispatcher = new RequestTask(context, bean, new RequestCallback() {

            @Override
            public void onResponse(String response) {
                UserInfoResult result = new UserInfoResult(response);
                if (Constants.ResultKeys.successCode == result.getState()) {
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(result.getCode(), result.getErrorMessage());
                    }
                }
            }
        });
        dispatcher.execute();
    }

    public void initPay(Context context, String packageName, final ApiCallback callback) {
        // No request is built here; the payment start-up flow and its callbacks belong to
        // PayManager.
        PayManager.getInstance().startPay(context, packageName, callback);
    }

    /**
     * 获取用户信息
     */
    public void getPlayerInfo(Context context, ApiCallback callback) {
        // The same build, execute and route-by-state pattern as getUserInfo, with the loading
        // indicator left at its default.
        PlayerInfoRequest bean = new PlayerInfoRequest(context);
        RequestTask dispatcher = new RequestTask(context, bean, new RequestCallback() {

            @Override
            public void onResponse(String response) {
                PlayerInfoResult result = new PlayerInfoResult(response);
                if (Constants.ResultKeys.successCode == result.getState()) {
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(result.getCode(), result.getErrorMessage());
                    }
                }

            }
        });
        dispatcher.execute();
    }

}
