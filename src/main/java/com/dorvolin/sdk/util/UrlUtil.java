/*
 * Builds the user-center URL from DomainConfig.userCenterUrl with the orientation and the current
 * account key and token as encoded query parameters. One lazily created instance is handed out
 * through double-checked locking. The instance keeps no state, so every call rebuilds the URL from
 * the current account.
 */
package com.dorvolin.sdk.util;

import android.content.Context;

import com.dorvolin.sdk.config.DomainConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 用户中心地址拼装：DomainConfig.userCenterUrl 加上屏幕方向与当前账号的用户名、token。
 */
public class UrlUtil {

    /**
     * volatile makes the unlocked read in getInstance see a fully constructed instance.
     */
    private static volatile UrlUtil instance;

    public static UrlUtil getInstance() {
        if (instance == null) {
            synchronized (UrlUtil.class) {
                if (instance == null) {
                    instance = new UrlUtil();
                }
            }
        }
        return instance;
    }

    private UrlUtil() {
    }

    public String getLandscapeUserCenterUrl(Context context) {
        return buildUserCenterUrl(context, "landscape");
    }

    public String getPortraitUserCenterUrl(Context context) {
        return buildUserCenterUrl(context, "portrait");
    }

    private String buildUserCenterUrl(Context context, String orientation) {
        // 带上查询串，调用方可以直接用 "&" 追加参数
        return DomainConfig.userCenterUrl + "?orientation=" + orientation
                + "&username=" + encode(AccountKeyUtil.getAccountKey(context))
                + "&token=" + encode(AccountKeyUtil.getToken(context));
    }

    private static String encode(String value) {
        try {
            // A null value becomes an empty parameter. URLEncoder uses form encoding, so a space
            // becomes "+". UTF-8 is a required charset, so the catch is not reached in practice.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
