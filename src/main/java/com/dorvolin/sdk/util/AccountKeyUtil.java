/*
 * Keeps per-user tokens and a current-account pointer in one private SharedPreferences file.
 * saveToken writes both together, getToken follows the pointer to the token, and clear removes
 * only the pointed-at token and the pointer, leaving other users' tokens in the file.
 */
package com.dorvolin.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 账号凭据存储（文件 "dorvolin_account"）：按用户名保存 token，并记住最后登录的账号为当前账号。
 */
public final class AccountKeyUtil {

    private static final String SP_ACCOUNT = "dorvolin_account";
    private static final String KEY_CURRENT = "current_account";
    /**
     * Token keys are this prefix plus the user name: user "u1" is stored under "token_u1".
     */
    private static final String TOKEN_PREFIX = "token_";

    private AccountKeyUtil() {
    }

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_ACCOUNT, Context.MODE_PRIVATE);
    }

    /**
     * 保存该用户的 token 并设为当前账号
     */
    public static void saveToken(Context context, String userName, String token) {
        String name = userName == null ? "" : userName;
        // apply updates memory at once and disk in the background, so a getToken right after
        // already sees the new token.
        sp(context).edit()
                .putString(TOKEN_PREFIX + name, token == null ? "" : token)
                .putString(KEY_CURRENT, name)
                .apply();
    }

    /**
     * @return 当前账号的用户名，没有时为 ""
     */
    public static String getAccountKey(Context context) {
        return sp(context).getString(KEY_CURRENT, "");
    }

    /**
     * @return 当前账号的 token，没有时为 ""
     */
    public static String getToken(Context context) {
        String name = getAccountKey(context);
        // saveToken with a null or empty name stores under "token_" and sets the current account
        // to "", so getToken still returns "" for it.
        if (name.isEmpty()) {
            return "";
        }
        return sp(context).getString(TOKEN_PREFIX + name, "");
    }

    /**
     * 注销：忘掉当前账号及其 token
     */
    public static void clear(Context context) {
        String name = getAccountKey(context);
        // With no current account this removes "token_", the key an empty-name saveToken writes.
        sp(context).edit().remove(TOKEN_PREFIX + name).remove(KEY_CURRENT).apply();
    }
}
