package com.dorvolin.sdk.module.statistics;

import android.content.Context;

import com.dorvolin.sdk.config.Constants;
import com.dorvolin.sdk.net.bean.request.BaseRequest;
import com.dorvolin.sdk.net.bean.response.BaseResult;
import com.dorvolin.sdk.net.http.RequestTask;
import com.dorvolin.sdk.util.LogUtil;

/**
 * SDK 事件统计：把事件名（如悬浮球点击、页面内的统计）上报到服务器，不显示加载框、不走缓存
 */
public class StatisticsReporter {

    private static volatile StatisticsReporter instance;

    public static StatisticsReporter getInstance() {
        if (instance == null) {
            synchronized (StatisticsReporter.class) {
                if (instance == null) {
                    instance = new StatisticsReporter();
                }
            }
        }
        return instance;
    }

    private StatisticsReporter() {
    }

    public void reportEvent(Context context, String event) {
        if (context == null) {
            return;
        }
        BaseRequest request = new BaseRequest(Constants.ApiUrls.addSdkLogUrl).put("event", event);
        new RequestTask(context, request, response -> {
            BaseResult result = new BaseResult(response);
            LogUtil.d("report event " + event + ": state = " + result.getState());
        }).setShowLoading(false).setCache(false).execute();
    }
}
