/*
 * Runs one package download on a pool thread and turns its outcome into callback events on the
 * main thread. doInBackground loads or creates the stored DownloadInfo and asks HttpDownloader for
 * the body from the stored position. Inside the response callback it sets the total length, resets
 * a download that was not resumed, and hands the stream to DownloadWriter. The returned info
 * decides the ending: status 4 is reported through onFinish, and anything else is saved as paused
 * and reported through onCancel.
 */
package com.dorvolin.sdk.module.download;

import android.app.Application;
import android.os.AsyncTask;

import com.dorvolin.sdk.core.lifecycle.ContextHolder;
import com.dorvolin.sdk.util.LogUtil;
import com.dorvolin.sdk.util.NumberUtil;
import com.dorvolin.sdk.util.ToastUtil;
import com.dorvolin.sdk.module.download.model.DownloadInfo;
import com.dorvolin.sdk.module.download.model.DownloadParam;
import com.dorvolin.sdk.module.download.db.DownloadDao;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DownloadTask extends AsyncTask<DownloadParam, Long, DownloadInfo> {

    private static final String TAG = "acme_DownloadAsyncTask";

    DownloadManager.DownloadCallback listener;
    private static final int HTTP_PARTIAL_CONTENT = 206;//bytes from-to

    public DownloadTask(DownloadManager.DownloadCallback downloadCallback) {
        this.listener = downloadCallback;
    }

    @Override
    protected void onPreExecute() {
        LogUtil.i(TAG, "DownloadAsyncTask 准备下载....");
    }

    @Override
    protected DownloadInfo doInBackground(DownloadParam... params) {
        final DownloadParam downloadRequestParam = params[0];
        LogUtil.i(TAG, "DownloadAsyncTask doInBackground: downloadRequestParam = " + downloadRequestParam);

        Application application = ContextHolder.getContext();

        // getExternalCacheDir returns null when shared storage is unavailable, so the app's
        // internal cache is used instead.
        File downloadDirectory = application.getExternalCacheDir();
        if (downloadDirectory == null) {
            downloadDirectory = application.getCacheDir();
        }
        String filePath = downloadDirectory.getAbsolutePath() + File.separator + "demo" + downloadRequestParam.getPackageName() + ".apk";
        final File file = new File(filePath);

        // 从缓存信息获取下载信息
        DownloadInfo downloadInfo = DownloadDao.getInstance().findByPackageName(downloadRequestParam.getPackageName());
        // A first download starts with both lengths 0, status 1 and an empty last-modified value,
        // so no If-Range header is sent.
        if (downloadInfo == null) {
            downloadInfo = new DownloadInfo(downloadRequestParam.getPackageName(), downloadRequestParam.getDownloadUrl(),
                    filePath, 0L, 0L, 1, "");
        }

        // downloadInfo is reassigned above, so the anonymous listener reaches it through this
        // final list.
        final List<DownloadInfo> infos = new ArrayList<DownloadInfo>(1);
        infos.add(downloadInfo);

        // HttpDownloader calls onResponse on this same thread before it returns, so the whole
        // write is done before the info is returned.
        HttpDownloader.request(downloadInfo, new ResponseListener() {
            @Override
            public void onResponse(int requestCode, InputStream inputStream, long contentLength, String lastModified) {
                LogUtil.d("onResponse requestCode = " + requestCode + ", contentLength = " + contentLength + ", lastModified = " + lastModified);

                if (requestCode == 405) {
                    ToastUtil.show("请求过于频繁，请稍等25分钟再试");
                    // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, so
                    // the info is saved as paused.
                    DownloadTask.this.cancel(true);
                    return;
                }

                DownloadInfo info = infos.get(0);
                // On 206 Content-Length is only the rest, after the stored position.
                info.setTotalLength(requestCode == HTTP_PARTIAL_CONTENT
                        ? info.getCurrentPosition() + contentLength : contentLength)
                        .setLastModified(lastModified).setStatus(1);
                // Any other code means the body starts at byte 0. For example, with 200 and
                // Content-Length 10000 after 4000 stored bytes, the position goes back to 0 and
                // the old file and its .tmp header are deleted. A failed request also arrives
                // here, with a null stream and length 0.
                if (requestCode != HTTP_PARTIAL_CONTENT) {
                    info.setCurrentPosition(0L);//重置
                    DownloadWriter.deleteDownloadFile(file);
                }
                DownloadDao.getInstance().update(info);
                // Nothing is written when the range already reached the total, as happens after a
                // failed request, whose length is 0.
                if (info.getCurrentPosition() < info.getTotalLength()) {
                    DownloadWriter.writeStream(inputStream, info, new DownloadWriter.ProgressListener() {
                        @Override
                        public void onProgress(long currentPosition) {
                            // publishProgress posts the position and total from this worker thread
                            // to onProgressUpdate on the main thread.
                            DownloadTask.this.publishProgress(currentPosition, info.getTotalLength());
                        }
                    });
                }
            }
        });
        return downloadInfo;
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        LogUtil.i(TAG, "DownloadAsyncTask onProgressUpdate: " + NumberUtil.formatProgress(values[0], values[1], 2));
        if (listener != null) {
            listener.onProgress(values[0], values[1]);
        }
    }

    @Override
    protected void onPostExecute(DownloadInfo downloadInfo) {
        LogUtil.w(TAG, "DownloadAsyncTask onPostExecute: " + downloadInfo);
        if (downloadInfo != null) {
            // Only the writer's end of the body sets 4; a failed request or write is saved as
            // paused and reported as cancelled, so it can resume.
            if (downloadInfo.getStatus() != 4) {
                // Calling onCancelled directly reuses its save-as-paused and onCancel path.
                onCancelled(downloadInfo);
                return;
            }
            downloadInfo.setStatus(4);
            DownloadDao.getInstance().save(downloadInfo);
            if (listener != null) {
                listener.onFinish(downloadInfo);
            }
        }
    }

    @Override
    protected void onCancelled(DownloadInfo downloadInfo) {
        super.onCancelled();
        LogUtil.w(TAG, "DownloadAsyncTask onCancelled :" + downloadInfo);
        if (downloadInfo != null) {
            downloadInfo.setStatus(2);
            //若任务已经被取消，保存下载信息（已下载长度和状态等信息）
            DownloadDao.getInstance().save(downloadInfo);
        }
        // A task cancelled while still queued never ran and has no info; listeners hear of it too.
        if (listener != null) {
            listener.onCancel(downloadInfo);
        }
    }

    public interface ResponseListener {
        void onResponse(int requestCode, InputStream inputStream, long contentLength, String lastModified);
    }
}
