/*
 * Sends the saved current account name to the real-name status endpoint; with no saved account the
 * name is sent as "".
 */
package com.dorvolin.sdk.net.bean.request;

import android.content.Context;

import com.dorvolin.sdk.config.Constants;
import com.dorvolin.sdk.util.AccountKeyUtil;

/**
 * 查询当前账号实名状态的请求
 */
public class RealNameRequest extends BaseRequest {

    public RealNameRequest(Context context) {
        super(Constants.ApiUrls.userInfoUrl);
        put(Constants.ParamKeys.usernameParam, AccountKeyUtil.getAccountKey(context));
    }
}
