/*
 * Starts the system package installer for an apk path, falling back to the ContextHolder context
 * when none is given. Also lists the package names the PackageManager reports as installed.
 */
package com.dorvolin.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.dorvolin.sdk.core.lifecycle.ContextHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用工具：安装 apk、列出已安装应用的包名。
 */
public final class AppUtil {

    private AppUtil() {
    }

    /**
     * 调起系统安装器安装 apk；context 为 null 时使用 Application。
     */
    public static void installApk(String filePath, Context context) {
        Context ctx = context != null ? context : ContextHolder.getContext();
        if (ctx == null || filePath == null) {
            LogUtil.e("installApk: context or filePath is null");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
        // Needed because ctx may be the Application, which cannot start an activity without a new
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ctx.startActivity(intent);
        } catch (Exception e) {
            LogUtil.e("installApk failed: " + e);
        }
    }

    public static List<String> getInstalledPackages(Context context) {
        List<String> names = new ArrayList<>();
        // A null context gives an empty list, not null.
        if (context == null) {
            return names;
        }
        // Flags 0 request only basic info; from Android 11 the list is limited by package
        // visibility rules.
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            names.add(info.packageName);
        }
        return names;
    }
}
