package com.dorvolin.sdk.core;

import android.app.Activity;
import android.content.Context;

import com.dorvolin.sdk.config.Constants;
import com.dorvolin.sdk.config.DomainConfig;
import com.dorvolin.sdk.core.lifecycle.ContextHolder;
import com.dorvolin.sdk.crash.CrashHandler;
import com.dorvolin.sdk.module.download.DownloadManager;
import com.dorvolin.sdk.net.bean.request.BaseRequest;
import com.dorvolin.sdk.net.bean.response.BaseResult;
import com.dorvolin.sdk.net.http.RequestTask;
import com.dorvolin.sdk.util.LogUtil;
import com.dorvolin.sdk.util.SpUtil;

import org.json.JSONObject;

/**
 * SDK 启动入口：游戏在首个 Activity 中调用 init，之后才可使用其余接口
 */
public class SdkManager {

    private static volatile SdkManager instance;

    public static SdkManager getInstance() {
        if (instance == null) {
            synchronized (SdkManager.class) {
                if (instance == null) {
                    instance = new SdkManager();
                }
            }
        }
        return instance;
    }

    private SdkManager() {
    }

    /**
     * domain.json is loaded before anything touches Constants.ApiUrls, whose URLs are joined once
     * from the hosts. The game-init answer saves the switches AntiAddictionManager reads.
     */
    public void init(Activity activity) {
        ContextHolder.init(activity);
        DomainConfig.loadDomainConfig(activity);
        CrashHandler.getInstance().register();
        DownloadManager.getInstance().init();

        final Context appContext = activity.getApplicationContext();
        BaseRequest request = new BaseRequest(Constants.ApiUrls.gameInitUrl)
                .put(Constants.ParamKeys.packageName, activity.getPackageName());
        new RequestTask(activity, request, response -> {
            BaseResult result = new BaseResult(response);
            if (result.getState() == Constants.ResultKeys.successCode) {
                JSONObject data = result.getData();
                SpUtil.getPreferences(appContext).edit()
                        .putBoolean(Constants.PrefKeys.isReport,
                                data.optInt(Constants.PrefKeys.isReport) == 1)
                        .putBoolean(Constants.PrefKeys.showGameExperienceRemind,
                                data.optInt(Constants.PrefKeys.showGameExperienceRemind) == 1)
                        .apply();
            } else {
                LogUtil.e("game init failed: " + result.getCode() + " " + result.getErrorMessage());
            }
        }).setShowLoading(false).execute();
    }
}
