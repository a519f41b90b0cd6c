/*
 * Converts dp to pixels with the display density.
 */
package com.dorvolin.sdk.util;

import android.content.Context;

/**
 * 尺寸换算：dp 转 px。
 */
public final class DensityUtil {

    private DensityUtil() {
    }

    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest for positive values: 10dp at density 2.75
        // gives 27.5 + 0.5, cast to 28.
        return (int) (dp * density + 0.5f);
    }
}
