/*
 * Thin wrappers over android.util.Log at debug, info, warning and error levels. The methods
 * without a tag use "dorvolin", and String.valueOf logs a null message as the text "null".
 */
package com.dorvolin.sdk.util;

import android.util.Log;

/**
 * 日志工具：android.util.Log 的薄封装，未指定 tag 时使用 "dorvolin"。
 */
public final class LogUtil {

    private static final String TAG = "dorvolin";

    private LogUtil() {
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }
}
