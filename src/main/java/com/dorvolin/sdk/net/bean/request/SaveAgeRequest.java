/*
 * Unlike the other account queries, the user name here comes from the caller rather than
 * AccountKeyUtil; null is sent as "".
 */
package com.dorvolin.sdk.net.bean.request;

import android.content.Context;

import com.dorvolin.sdk.config.Constants;

/**
 * 查询并保存用户年龄（实名信息）的请求
 */
public class SaveAgeRequest extends BaseRequest {

    public SaveAgeRequest(Context context, String userName) {
        super(Constants.ApiUrls.verifyIdcardUrl);
        put(Constants.ParamKeys.usernameParam, userName);
    }
}
