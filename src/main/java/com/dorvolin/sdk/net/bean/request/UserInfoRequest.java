/*
 * Hits the same endpoint as UserCenterManager.requestUserInfo but sends package name and
 * application type instead of the account name; the token still comes from RequestTask.
 */
package com.dorvolin.sdk.net.bean.request;

import android.content.Context;

import com.dorvolin.sdk.config.Constants;

/**
 * 用户信息请求（券数量、绑定手机等），按游戏包名与应用类型查询
 */
public class UserInfoRequest extends BaseRequest {

    public UserInfoRequest(Context context, String packageName, String applicationType) {
        super(Constants.ApiUrls.userInfoApiUrl);
        put(Constants.ParamKeys.packageName, packageName);
        put("application_type", applicationType);
    }
}
