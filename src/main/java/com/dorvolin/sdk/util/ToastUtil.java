/*
 * Shows short toasts from any thread: a call on the main thread shows at once, and other threads
 * post to the main looper. The given context is swapped for its application context, so a queued
 * toast does not hold an Activity. A null context only logs the message.
 */
package com.dorvolin.sdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dorvolin.sdk.core.lifecycle.ContextHolder;

/**
 * Toast 工具：任意线程可调用，非主线程时切到主线程显示。
 */
public final class ToastUtil {

    /**
     * Created once when the class loads and shared by every call.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ToastUtil() {
    }

    /**
     * 使用 Application 上下文显示
     */
    public static void show(String msg) {
        show(ContextHolder.getContext(), msg);
    }

    public static void show(Context context, final String msg) {
        if (context == null) {
            LogUtil.e("ToastUtil: context == null, msg = " + msg);
            return;
        }
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
