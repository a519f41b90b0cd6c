/*
 * Issues two background user-center queries for the current account and turns each answer into
 * callback calls. Each query is a RequestTask with the loading dialog turned off. Both read the
 * account name from AccountKeyUtil, so they send "" when nobody is saved as the current account.
 * The callbacks run on the main looper. A single lazily created instance serves every caller.
 */
package com.dorvolin.sdk.module.usercenter;

import android.content.Context;

import com.dorvolin.sdk.callback.ApiCallback;
import com.dorvolin.sdk.callback.UserCenterCallback;
import com.dorvolin.sdk.config.Constants;
import com.dorvolin.sdk.net.bean.request.BaseRequest;
import com.dorvolin.sdk.net.bean.response.BaseResult;
import com.dorvolin.sdk.net.bean.response.BubbleDataResponse;
import com.dorvolin.sdk.net.http.RequestTask;
import com.dorvolin.sdk.util.AccountKeyUtil;

import org.json.JSONObject;

/**
 * 用户中心数据请求：悬浮球气泡数据与红点所需的用户信息，均不显示加载框
 */
public class UserCenterManager {

    /**
     * Marked volatile so the double-checked lock in getInstance never hands another thread a
     * half-built instance.
     */
    private static volatile UserCenterManager instance;

    public static UserCenterManager getInstance() {
        if (instance == null) {
            synchronized (UserCenterManager.class) {
                if (instance == null) {
                    instance = new UserCenterManager();
                }
            }
        }
        return instance;
    }

    private UserCenterManager() {
    }

    /**
     * State 1 hands a BubbleDataResponse to onSuccess; anything else goes to onError.
     */
    public void requestBubbleData(Context context, final ApiCallback callback) {
        // The saved account name is the only param set here; RequestTask adds time, token and sign
        // itself.
        BaseRequest request = new BaseRequest(Constants.ApiUrls.getBubbleUrl)
                .put(Constants.ParamKeys.usernameParam, AccountKeyUtil.getAccountKey(context));
        new RequestTask(context, request, response -> {
            // A network failure arrives as a state-0 body, so it also reaches onError, carrying
            // the failure code and message.
            BubbleDataResponse result = new BubbleDataResponse(response);
            if (result.getState() == Constants.ResultKeys.successCode) {
                callback.onSuccess(result);
            } else {
                callback.onError(result.getCode(), result.getErrorMessage());
            }
        }).setShowLoading(false).execute();
    }

    /**
     * Shares its endpoint with UserInfoRequest but sends the account name instead of package name
     * and application type.
     */
    public void requestUserInfo(Context context, final UserCenterCallback callback) {
        BaseRequest request = new BaseRequest(Constants.ApiUrls.userInfoApiUrl)
                .put(Constants.ParamKeys.usernameParam, AccountKeyUtil.getAccountKey(context));
        new RequestTask(context, request, response -> {
            BaseResult result = new BaseResult(response);
            if (result.getState() == Constants.ResultKeys.successCode) {
                // getData is never null, so an answer with a success state but no data still calls
                // onSuccess, with 0 counts and "" strings.
                JSONObject data = result.getData();
                callback.onSuccess(data.optInt("mb_coupon_count"), data.optInt("mb_digital_count"),
                        data.optString("union_acc"), data.optString("is_bind_phone"),
                        data.optString("is_verify_id_num_or_face_by"), data.optString("is_verify_id_num"),
                        data.optString("is_verify_face_by"));
            } else {
                callback.onFailure(result.getCode(), result.getErrorMessage());
            }
        }).setShowLoading(false).execute();
    }
}
