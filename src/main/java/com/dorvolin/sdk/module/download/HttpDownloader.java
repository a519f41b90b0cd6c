/*
 * Sends one GET for a DownloadInfo's URL, asking for bytes from its stored position. It passes the
 * status, body stream, Content-Length and Last-Modified to a ResponseListener on the calling
 * thread. Any failure goes through the same listener with a null stream, length 0 and an empty
 * Last-Modified.
 */
package com.dorvolin.sdk.module.download;

import android.text.TextUtils;

import com.dorvolin.sdk.util.IOUtil;
import com.dorvolin.sdk.util.LogUtil;
import com.dorvolin.sdk.module.download.model.DownloadInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownloader {

    // 设置超时时间
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 15000;

    public static void request(DownloadInfo downloadInfo, DownloadTask.ResponseListener responseListener) {
        LogUtil.d("DownloadNetworkRequest----------> downloadUrl : " + downloadInfo.getDownloadUrl());
        HttpURLConnection connection = null;
        // Stays 200 if the failure comes before a status is read.
        int responseCode = HttpURLConnection.HTTP_OK;
        try {
            connection = (HttpURLConnection) new URL(downloadInfo.getDownloadUrl()).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setDoOutput(false);
            connection.setDoInput(true);
            connection.setRequestMethod("GET");
            connection.setUseCaches(true);
            connection.setInstanceFollowRedirects(true);
            // With If-Range, the server sends only the range if the file is unchanged, and
            // otherwise the whole body with 200, which DownloadTask treats as a restart.
            if (!TextUtils.isEmpty(downloadInfo.getLastModified())) {
                connection.setRequestProperty("If-Range", downloadInfo.getLastModified());
            }
            // Position 4000 sends bytes=4000-, and a new download sends bytes=0-.
            connection.setRequestProperty("Range", "bytes=" + downloadInfo.getCurrentPosition() + "-");
            connection.connect();
            responseCode = connection.getResponseCode();
            long contentLength = 0;
            try {
                // A missing or non-numeric header leaves the length at 0.
                contentLength = Long.parseLong(connection.getHeaderField("Content-Length"));
            } catch (Exception e) {

            }

            String lastModified = connection.getHeaderField("Last-Modified");

            if (responseListener != null) {
                // For error statuses, getInputStream throws before onResponse runs, so the
                // listener gets the real code, such as 405, through the catch.
                responseListener.onResponse(responseCode, connection.getInputStream(), contentLength, lastModified);
            }
        } catch (Throwable e) {
            LogUtil.e("request code = " + responseCode);
            if (responseListener != null) {
                responseListener.onResponse(responseCode, null, 0, "");
            }
            if (connection != null) {
                IOUtil.closeStream(connection.getErrorStream());
                connection.disconnect();
            }
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole body as UTF-8 and returns an empty string if reading fails.
     */
    public static String readResponseBody(HttpURLConnection httpURLConnection) {
        String body = "";
        InputStream inputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            inputStream = httpURLConnection.getInputStream();
            byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            while ((count = inputStream.read(buffer)) > 0) {
                byteArrayOutputStream.write(buffer, 0, count);
            }
            body = new String(byteArrayOutputStream.toByteArray(), "utf-8");
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            IOUtil.closeStream(inputStream);
            IOUtil.closeStream(byteArrayOutputStream);
        }
        return body;
    }
}
