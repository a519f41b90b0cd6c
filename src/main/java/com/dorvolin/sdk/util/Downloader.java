/*
 * Downloads one URL with an HTTP GET on a new background thread into a file in the app's cache
 * directory, preferring the external cache. download starts the thread, doDownload streams the
 * response body into the file named by targetFile, and every onProgress, onSuccess and onFail call
 * is posted to the main thread through mainHandler. A failed download deletes the partial file and
 * reports the exception message.
 */
package com.dorvolin.sdk.util;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 简单文件下载器：后台线程 GET 到缓存目录（优先外部缓存），进度与结果回调在主线程。
 */
public class Downloader {

    /**
     * Applies separately to connecting and to each read.
     */
    private static final int TIMEOUT_MS = 15000;

    private final Context context;
    /**
     * Bound to the main looper, so callbacks run on the UI thread whatever thread posts them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public Downloader(Context context) {
        // Keeps the application context when there is one, so the download thread holds that
        // context rather than an Activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * 下载回调，均在主线程
     */
    public interface DownloadCallback {
        void onProgress(float fraction);

        void onSuccess(String filePath);

        void onFail(String cause);
    }

    /**
     * Returns at once. Each call starts its own thread, and no call is queued or cancelled.
     */
    public void download(final String url, final DownloadCallback cb) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                doDownload(url, cb);
            }
        }, "dorvolin-downloader").start();
    }

    private void doDownload(String url, final DownloadCallback cb) {
        File file = null;
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            // The target is chosen before connecting, so any failure after this point can delete
            // it in the catch block.
            file = targetFile(url);
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            int code = conn.getResponseCode();
            // Any status outside 200 to 299 goes to the catch block as an exception whose message
            // is "http code N".
            if (code < 200 || code >= 300) {
                throw new IllegalStateException("http code " + code);
            }
            // This is -1 when the server sends no length; then the loop still writes the body but
            // never reports progress.
            long total = conn.getContentLengthLong();
            in = conn.getInputStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            long done = 0;
            int lastPercent = -1;
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                done += len;
                if (total > 0) {
                    // For example, with total 200000 the first 8192-byte read gives 819200 /
                    // 200000 = 4 and posts fraction 0.04096. The next read, with done 16384, gives
                    // 8, so it posts again.
                    int percent = (int) (done * 100 / total);
                    // 每变化 1% 才回调一次，避免刷屏
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        // Copied into a final local because the posted Runnable runs later on the
                        // main thread while done keeps growing.
                        final float fraction = (float) done / total;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                cb.onProgress(fraction);
                            }
                        });
                    }
                }
            }
            out.flush();
            // onSuccess receives the absolute path of the finished file.
            final String path = file.getAbsolutePath();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    cb.onSuccess(path);
                }
            });
        } catch (final Exception e) {
            // The output stream is closed before the partial file is deleted. Setting out to null
            // makes the finally block skip it.
            LogUtil.e("Downloader failed: " + url + ", " + e);
            IOUtil.closeStream(out);
            out = null;
            if (file != null) {
                file.delete();
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // String.valueOf turns a null exception message into the text "null" instead
                    // of passing null.
                    cb.onFail(String.valueOf(e.getMessage()));
                }
            });
        } finally {
            // Runs after both success and failure, and the connection is disconnected last.
            IOUtil.closeStream(out);
            IOUtil.closeStream(in);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private File targetFile(String url) {
        // getExternalCacheDir returns null when external storage is unavailable, so the internal
        // cache is the fallback.
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        // The last path segment becomes the file name and the query is dropped, so
        // ".../img/a.png?v=2" saves as a.png.
        String name = Uri.parse(url).getLastPathSegment();
        if (name == null || name.isEmpty()) {
            // Used when the URL has no path segment. The same URL always maps to the same name, so
            // a later download overwrites the earlier file.
            name = "download_" + Integer.toHexString(url.hashCode());
        }
        return new File(dir, name);
    }
}
