/*
 * Closes any Closeable quietly: a null argument is ignored and an IOException from close is
 * swallowed, so callers can use it freely in finally blocks.
 */
package com.dorvolin.sdk.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * IO 工具：安全关闭流。
 */
public final class IOUtil {

    private IOUtil() {
    }

    public static void closeStream(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignore) {
            // 关闭失败无需处理
        }
    }
}
