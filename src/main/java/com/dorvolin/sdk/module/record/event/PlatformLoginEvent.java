package com.dorvolin.sdk.module.record.event;

import com.dorvolin.sdk.config.Constants;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 平台登录事件：记录登录所在平台、是否已实名与登录的账号
 */
public class PlatformLoginEvent extends GameEvent {

    private final String platform;
    private final boolean realNamed;
    private final String userId;
    private final String userName;

    public PlatformLoginEvent(String platform, boolean realNamed, String userId, String userName) {
        this.platform = platform;
        this.realNamed = realNamed;
        this.userId = userId;
        this.userName = userName;
    }

    @Override
    public Map<String, String> toParams() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("event", "platform_login");
        params.put("platform", platform);
        params.put("real_name", realNamed ? "1" : "0");
        params.put(Constants.ParamKeys.userId, userId);
        params.put(Constants.ParamKeys.usernameParam, userName);
        return params;
    }
}
