package com.dorvolin.sdk.core;

import android.app.Activity;
import android.content.Context;

import com.dorvolin.sdk.core.lifecycle.ContextHolder;
import com.dorvolin.sdk.module.antiaddction.AntiAddictionManager;
import com.dorvolin.sdk.module.usercenter.floatball.FloatBallManager;
import com.dorvolin.sdk.util.AccountKeyUtil;
import com.dorvolin.sdk.util.LogUtil;

/**
 * 账号会话管理：登出时清除当前账号与 token，停止时长上报，并移除悬浮球
 */
public class AccountManager {

    private static volatile AccountManager instance;

    public static AccountManager getInstance() {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager();
                }
            }
        }
        return instance;
    }

    private AccountManager() {
    }

    /**
     * Call on the main thread, since the float ball's windows are removed here. A null activity
     * falls back to the application context for clearing the account.
     */
    public void logout(Activity activity) {
        LogUtil.d("logout");
        Context context = activity != null ? activity : ContextHolder.getContext();
        if (context != null) {
            AccountKeyUtil.clear(context);
        }
        AntiAddictionManager.getInstance().cancelTimer();
        FloatBallManager.getInstance().destroy();
    }
}
