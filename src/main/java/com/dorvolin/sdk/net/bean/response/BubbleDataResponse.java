/*
 * Wraps a bubble-data answer; each getter reads one key from data on every call and gives 0 or ""
 * when the key is missing or of the wrong type, so none fail on a partial answer.
 */
package com.dorvolin.sdk.net.bean.response;

import org.json.JSONObject;

/**
 * 悬浮球气泡数据：类型、文案、图标，刷新间隔（分钟）、显示延时与停留时长，以及打开用户中心时带上的 bubble_json
 */
public class BubbleDataResponse extends BaseResult {

    public BubbleDataResponse(String json) {
        super(json);
    }

    public int getType() {
        return getData().optInt("type");
    }

    public String getMessage() {
        return getData().optString("message");
    }

    public String getIconUrl() {
        return getData().optString("icon_url");
    }

    public int getRefreshTime() {
        return getData().optInt("refresh_time");
    }

    public int getDisplayTime() {
        return getData().optInt("display_time");
    }

    public int getDuration() {
        return getData().optInt("duration");
    }

    /**
     * A JSON object here is kept as its JSON text; absent gives "".
     */
    public String getBubbleJson() {
        Object bubbleJson = getData().opt("bubble_json");
        // JSONObject.NULL is checked because opt returns it for an explicit JSON null, whose
        // toString would be "null"; a number or string value comes back as its text.
        return bubbleJson == null || bubbleJson == JSONObject.NULL ? "" : bubbleJson.toString();
    }
}
