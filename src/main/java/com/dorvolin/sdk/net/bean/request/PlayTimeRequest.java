/*
 * Builds the play-time report for the current account: the type is sent as decimal text, and the
 * account name comes from AccountKeyUtil, "" when none is saved.
 */
package com.dorvolin.sdk.net.bean.request;

import android.content.Context;

import com.dorvolin.sdk.config.Constants;
import com.dorvolin.sdk.util.AccountKeyUtil;

/**
 * 防沉迷游戏时长上报请求，type 为登录时返回的类型
 */
public class PlayTimeRequest extends BaseRequest {

    public PlayTimeRequest(Context context, int type) {
        super(Constants.ApiUrls.postPlayTimeUrl);
        put(Constants.ParamKeys.typeParam, String.valueOf(type));
        put(Constants.ParamKeys.usernameParam, AccountKeyUtil.getAccountKey(context));
    }
}
