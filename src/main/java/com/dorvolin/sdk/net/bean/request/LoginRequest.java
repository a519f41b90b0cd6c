/*
 * Builds the login call by copying every entry of the caller's map into the request and recording
 * the password entry in AppConfig.
 */
package com.dorvolin.sdk.net.bean.request;

import android.content.Context;

import com.dorvolin.sdk.config.Constants;

import java.util.Map;
import java.util.TreeMap;

/**
 * 登录请求：带上游戏传入的全部参数（用户名、密码等），并记下密码供登录成功后保存
 */
public class LoginRequest extends BaseRequest {

    public LoginRequest(Context context, TreeMap<String, String> params) {
        super(Constants.ApiUrls.loginUrl);
        // A null map leaves only what RequestTask adds and sets AppConfig.password to "".
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                put(entry.getKey(), entry.getValue());
            }
        }
        // Read from the caller's map rather than the request, then null becomes "", matching what
        // put sends.
        String password = params == null ? null : params.get(Constants.ParamKeys.passwordParam);
        AppConfig.password = password == null ? "" : password;
    }
}
