/*
 * Builds the account-info query, whose only own param is the saved current account name, "" when
 * nobody has logged in; RequestTask adds the rest.
 */
package com.dorvolin.sdk.net.bean.request;

import android.content.Context;

import com.dorvolin.sdk.config.Constants;
import com.dorvolin.sdk.util.AccountKeyUtil;

/**
 * 查询当前账号信息（用户名、用户id）的请求
 */
public class PlayerInfoRequest extends BaseRequest {

    public PlayerInfoRequest(Context context) {
        super(Constants.ApiUrls.accountInfoUrl);
        put(Constants.ParamKeys.usernameParam, AccountKeyUtil.getAccountKey(context));
    }
}
