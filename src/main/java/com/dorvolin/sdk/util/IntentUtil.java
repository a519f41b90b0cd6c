/*
 * Looks up an installed app's launch intent through the PackageManager. It returns null for a null
 * context or empty package name, when the app is absent or has no launcher activity, and when the
 * lookup throws.
 */
package com.dorvolin.sdk.util;

import android.content.Context;
import android.content.Intent;

/**
 * Intent 工具：取某个已安装应用的启动 Intent。
 */
public final class IntentUtil {

    private IntentUtil() {
    }

    /**
     * @return 该包的启动 Intent，未安装或无启动页时为 null
     */
    public static Intent getLaunchIntent(Context context, String packageName) {
        if (context == null || packageName == null || packageName.isEmpty()) {
            return null;
        }
        try {
            return context.getPackageManager().getLaunchIntentForPackage(packageName);
        } catch (Exception e) {
            return null;
        }
    }
}
