/*
 * Decides whether the screen has a cutout by inspecting window insets, using the given Activity or
 * else the one ContextHolder reports as current.
 */
package com.dorvolin.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import com.dorvolin.sdk.core.lifecycle.ContextHolder;

/**
 * 设备屏幕特征判断（异形屏 / 刘海屏）。
 */
public final class DeviceUtil {

    private DeviceUtil() {
    }

    /**
     * API 28 起，当前 Activity 的 decor view 根 insets 带有 DisplayCutout 即为异形屏。
     */
    public static boolean isCutoutScreen(Context context) {
        // DisplayCutout exists only from API 28, so older versions always report false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        Activity activity = context instanceof Activity ? (Activity) context : ContextHolder.getCurrentActivity();
        if (activity == null || activity.getWindow() == null) {
            return false;
        }
        View decorView = activity.getWindow().getDecorView();
        // getRootWindowInsets is null until the view is attached, so a call before the window
        // shows returns false even on a cutout screen.
        WindowInsets insets = decorView.getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }
}
