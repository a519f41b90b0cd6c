/*
 * Reads text assets bundled with the app. readFile loads a whole asset as UTF-8, and getAppKey
 * reads the config asset through it and parses it as JSON. Both return an empty string instead of
 * throwing, so a caller cannot tell a missing file from a missing or blank key.
 */
package com.dorvolin.sdk.util;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * 读取 assets 配置：整文件文本，以及游戏的 app key（assets/dorvolin_config.json 的 "app_key"）。
 */
public final class KeyUtil {

    private static final String CONFIG_FILE = "dorvolin_config.json";

    private KeyUtil() {
    }

    /**
     * @return 该 asset 的 UTF-8 文本，不存在或读取失败时为 ""
     */
    public static String readFile(Context context, String assetName) {
        if (context == null || assetName == null) {
            return "";
        }
        InputStream in = null;
        try {
            in = context.getAssets().open(assetName);
            // All bytes are collected first and decoded once, so a multi-byte UTF-8 character
            // split across two 4096-byte reads is not broken.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        } finally {
            IOUtil.closeStream(in);
        }
    }

    /**
     * @return 游戏的 app key，未配置时为 ""
     */
    public static String getAppKey(Context context) {
        String content = readFile(context, CONFIG_FILE);
        if (content.isEmpty()) {
            return "";
        }
        try {
            // optString gives "" when the key is absent, and malformed JSON throws into the catch,
            // which also gives "".
            return new JSONObject(content).optString("app_key", "");
        } catch (Exception e) {
            return "";
        }
    }
}
