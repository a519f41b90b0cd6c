/*
 * Puts text on the system clipboard as plain text labelled "text"; a null context does nothing and
 * null text copies "".
 */
package com.dorvolin.sdk.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * 剪贴板工具：复制文本。
 */
public final class ClipboardUtil {

    private ClipboardUtil() {
    }

    public static void copyToClipboard(Context context, String text) {
        if (context == null) {
            return;
        }
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // getSystemService can return null; then nothing is copied.
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("text", text == null ? "" : text));
        }
    }
}
