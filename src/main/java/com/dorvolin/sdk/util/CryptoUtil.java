/*
 * Computes the request sign as an MD5 digest; the key is appended after the data, not before, and
 * null inputs count as empty.
 */
package com.dorvolin.sdk.util;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 签名工具：对 data 与 key 拼接后的 UTF-8 字节做 MD5，输出小写十六进制。
 */
public final class CryptoUtil {

    private CryptoUtil() {
    }

    public static String encrypt(Context context, String key, String data) {
        // Example: data "a=1" and key "K" hash the text "a=1K".
        String text = (data == null ? "" : data) + (key == null ? "" : key);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Two hex digits per byte, high nibble first; masking with 0xf undoes sign
                // extension, so byte -1 gives "ff".
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new IllegalStateException("MD5 unavailable", e);
        }
    }
}
