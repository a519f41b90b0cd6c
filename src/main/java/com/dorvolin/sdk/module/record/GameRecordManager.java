package com.dorvolin.sdk.module.record;

import android.content.Context;

import com.dorvolin.sdk.config.Constants;
import com.dorvolin.sdk.core.lifecycle.ContextHolder;
import com.dorvolin.sdk.module.record.event.GameEvent;
import com.dorvolin.sdk.net.bean.request.BaseRequest;
import com.dorvolin.sdk.net.bean.response.BaseResult;
import com.dorvolin.sdk.net.http.RequestTask;
import com.dorvolin.sdk.util.LogUtil;
import com.dorvolin.sdk.util.SpUtil;

import java.util.Map;

/**
 * 游戏数据记录：把事件上报到服务器，并在本地按用户名保存年龄
 */
public class GameRecordManager {

    private static volatile GameRecordManager instance;

    public static GameRecordManager getInstance() {
        if (instance == null) {
            synchronized (GameRecordManager.class) {
                if (instance == null) {
                    instance = new GameRecordManager();
                }
            }
        }
        return instance;
    }

    private GameRecordManager() {
    }

    /**
     * Sent with the application context, so no loading shows; nothing is sent before SDK init.
     */
    public void post(GameEvent event) {
        Context context = ContextHolder.getContext();
        if (context == null || event == null) {
            LogUtil.e("post event skipped: context = " + context + ", event = " + event);
            return;
        }
        BaseRequest request = new BaseRequest(Constants.ApiUrls.postDataUrl);
        for (Map.Entry<String, String> entry : event.toParams().entrySet()) {
            request.put(entry.getKey(), entry.getValue());
        }
        new RequestTask(context, request, response -> {
            BaseResult result = new BaseResult(response);
            LogUtil.d("post event state = " + result.getState() + ", msg = " + result.getErrorMessage());
        }).setShowLoading(false).setCache(false).execute();
    }

    /**
     * 以 "age_" + 用户名 为键保存年龄
     */
    public void updateAge(Context context, String userName, int age) {
        SpUtil.getPreferences(context).edit().putInt("age_" + userName, age).apply();
    }
}
