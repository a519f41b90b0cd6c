package com.dorvolin.sdk.module.download;

import android.os.AsyncTask;

import com.dorvolin.sdk.core.lifecycle.ContextHolder;
import com.dorvolin.sdk.util.LogUtil;
import com.dorvolin.sdk.util.NetworkUtil;
import com.dorvolin.sdk.util.ResUtil;
import com.dorvolin.sdk.util.ToastUtil;
import com.dorvolin.sdk.module.download.model.DownloadParam;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Desc: 下载执行器
 */

public class DownloadExecutor {

    private static final String TAG = "acme_DownloadExecutor";

    private DownloadParam request;
    private DownloadManager.DownloadCallback listener;

    /**
     * Shared by all executors: at most three downloads run at once, and further ones wait in the
     * unbounded queue.
     */
    private static ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 3, 30, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    private DownloadTask downloadTask;

    static {
        LogUtil.i(TAG, "DownloadExecutor 初始化");
    }

    public DownloadExecutor(DownloadParam request, DownloadManager.DownloadCallback listener) {
        this.request = request;
        this.listener = listener;
    }

    /**
     * Without a network it shows a toast and returns false before onStart, so no callback fires.
     */
    public boolean start() {
        //网络检测
        if (!NetworkUtil.isNetworkAvailable(ContextHolder.getContext())) {
            ToastUtil.show(ResUtil.getString(ContextHolder.getContext(), "com_dorvolin_toast_network_unavailable"));
            return false;
        }
        if (listener != null) {
            listener.onStart();
        }
        downloadTask = new DownloadTask(listener);
        downloadTask.executeOnExecutor(executor, request);
        return true;
    }

    public void cancel() {
        // AsyncTask reports RUNNING from executeOnExecutor on, so a task still queued in the pool is
        // cancelled too and never runs; a finished task is left alone.
        if (downloadTask != null && downloadTask.getStatus() != null && downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
            downloadTask.cancel(true);
        }
    }
}
