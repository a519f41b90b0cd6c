/*
 * Finds resource ids by name and type in the app's own package through Resources.getIdentifier, so
 * callers can use resources without generated R fields. Each lookup returns 0 when nothing
 * matches, and getString turns that into "". Otherwise getString reads the text with
 * context.getString, so the current locale applies.
 */
package com.dorvolin.sdk.util;

import android.content.Context;

/**
 * 资源工具：按名称在应用包内查找资源 id。
 */
public final class ResUtil {

    private ResUtil() {
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getAnimId(Context context, String name) {
        return getIdentifier(context, name, "anim");
    }

    /**
     * @return 该字符串资源的内容，找不到时为 ""
     */
    public static String getString(Context context, String name) {
        int id = getIdentifier(context, name, "string");
        return id == 0 ? "" : context.getString(id);
    }

    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
