/*
 * Formats current/total as a decimal string truncated toward zero to scale places, and a negative
 * scale counts as 0. BigDecimal avoids float rounding, and toPlainString avoids exponent form.
 */
package com.dorvolin.sdk.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 数字工具：进度格式化。
 */
public final class NumberUtil {

    private NumberUtil() {
    }

    /**
     * current/total，保留 scale 位小数并向下取整，例如 (1, 3, 2) -> "0.33"；total <= 0 时为 "0"。
     */
    public static String formatProgress(long current, long total, int scale) {
        if (total <= 0) {
            return "0";
        }
        return BigDecimal.valueOf(current)
                .divide(BigDecimal.valueOf(total), Math.max(scale, 0), RoundingMode.DOWN)
                .toPlainString();
    }
}
