/*
 * Decides whether the screen is tall by dividing the long side of the system display metrics by
 * the short side. For example, 1080x2160 gives 2.0, which is true, and 1080x1920 gives about 1.78,
 * which is false.
 */
package com.dorvolin.sdk.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * 屏幕工具：判断是否全面屏（长边/短边 >= 1.97）。
 */
public final class ScreenUtil {

    private static final float FULL_SCREEN_RATIO = 1.97f;

    private ScreenUtil() {
    }

    public static boolean isFullScreenDevice() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        int longSide = Math.max(dm.widthPixels, dm.heightPixels);
        int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
        return shortSide > 0 && (float) longSide / shortSide >= FULL_SCREEN_RATIO;
    }
}
