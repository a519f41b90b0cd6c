/*
 * Reads user name and user id from data under the same keys LoginResult uses; both are "" when the
 * answer lacks them.
 */
package com.dorvolin.sdk.net.bean.response;

import com.dorvolin.sdk.config.Constants;

/**
 * 账号信息结果：用户名与用户id
 */
public class PlayerInfoResult extends BaseResult {

    public PlayerInfoResult(String json) {
        super(json);
    }

    public String getUserName() {
        return getData().optString(Constants.ResultKeys.usernameKey);
    }

    public String getUserId() {
        return getData().optString(Constants.ParamKeys.userId);
    }
}
