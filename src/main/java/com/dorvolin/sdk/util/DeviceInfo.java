/*
 * Returns raw android.os.Build strings for system version, primary ABI, product and model.
 */
package com.dorvolin.sdk.util;

import android.os.Build;

/**
 * 设备信息：系统版本、CPU 架构、产品名与机型。
 */
public final class DeviceInfo {

    private DeviceInfo() {
    }

    public static String getVersion() {
        return Build.VERSION.RELEASE;
    }

    @SuppressWarnings("deprecation")
    public static String getCpu() {
        String[] abis = Build.SUPPORTED_ABIS;
        // SUPPORTED_ABIS is in order of preference, so the first is the primary one; CPU_ABI is
        // used only if the array is empty.
        return abis != null && abis.length > 0 ? abis[0] : Build.CPU_ABI;
    }

    public static String getProduct() {
        return Build.PRODUCT;
    }

    public static String getModel() {
        return Build.MODEL;
    }
}
