/*
 * Reads the login answer from data: user name and token under ResultKeys names, user id and age
 * under ParamKeys names, each "" or 0 when absent.
 */
package com.dorvolin.sdk.net.bean.response;

import com.dorvolin.sdk.config.Constants;

/**
 * 登录结果：用户名、用户id、token、实名状态与年龄
 */
public class LoginResult extends BaseResult {

    public LoginResult(String json) {
        super(json);
    }

    public String getUserName() {
        return getData().optString(Constants.ResultKeys.usernameKey);
    }

    public String getUserId() {
        return getData().optString(Constants.ParamKeys.userId);
    }

    public String getAccessToken() {
        return getData().optString(Constants.ResultKeys.tokenKey);
    }

    /**
     * 1 means real-named.
     */
    public int getRealNameState() {
        // A missing field reads as 0, so it never counts as real-named.
        return getData().optInt("real_name_state");
    }

    public int getAge() {
        return getData().optInt(Constants.ParamKeys.age);
    }
}
