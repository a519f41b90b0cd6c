/*
 * Reads the anti-addiction report answer from data; every numeric field reads 0 when missing, so a
 * failure body gives 0 remaining time, not -1.
 */
package com.dorvolin.sdk.net.bean.response;

import com.dorvolin.sdk.config.Constants;

/**
 * 游戏时长上报结果：剩余可玩时长（-1 为不限），提醒类型、提醒阈值、上报间隔（分钟）与提示文案
 */
public class PlayTimeResult extends BaseResult {

    public PlayTimeResult(String json) {
        super(json);
    }

    public int getPlayTime() {
        return getData().optInt(Constants.ParamKeys.playTime);
    }

    public int getRemindType() {
        return getData().optInt("remind_type");
    }

    public int getRemindThreshold() {
        return getData().optInt("remind_threshold");
    }

    public int getReportInterval() {
        return getData().optInt("report_interval");
    }

    public String getMessage() {
        return getData().optString("message");
    }
}
