/*
 * Keeps one DownloadExecutor per package name while its download runs, and passes install and
 * removal events on to registered listeners. startDownload wraps the caller's callback so that
 * finishing or cancelling also drops the map entry, which lets the same package be started again.
 * init reconciles stored DownloadInfo rows, on a new thread, with the 8-byte position header that
 * DownloadWriter keeps in each .tmp file. That way progress written after the last database save
 * is kept. notifyAppInstalled deletes the downloaded file, its .tmp file and the stored row before
 * it tells listeners.
 */
package com.dorvolin.sdk.module.download;

import android.text.TextUtils;

import com.dorvolin.sdk.util.LogUtil;
import com.dorvolin.sdk.module.download.model.DownloadInfo;
import com.dorvolin.sdk.module.download.model.DownloadParam;
import com.dorvolin.sdk.module.download.db.DownloadDao;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadManager {

    private static final String TAG = "acme_DownloadManager";
    /**
     * Created lazily by getInstance. The second null check inside the lock stops two threads that
     * both saw null from each building a manager.
     */
    private static DownloadManager instance;
    /**
     * Keyed by package name. An entry is removed when its download finishes or is cancelled, or
     * when it cannot start for want of a network.
     */
    private Map<String, DownloadExecutor> downloadTasks = new ConcurrentHashMap<>();
    /**
     * Wrapped as a synchronized list, so each add and remove takes the list's lock.
     */
    private List<InstallListener> installListeners = Collections.synchronizedList(new ArrayList<InstallListener>());

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    public void init() {
        LogUtil.i(TAG, "init");
        // 更新已经下载文件的位置
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    long time = System.currentTimeMillis();
                    List<DownloadInfo> downloadInfos = DownloadDao.getInstance().findAll();
                    if (downloadInfos != null && downloadInfos.size() > 0) {
                        // Each row falls into one of two cases. An unfinished download with a file
                        // path is checked against its .tmp header. A row whose position already
                        // equals its total but is not yet 4 is marked finished.
                        for (DownloadInfo info : downloadInfos) {
                            // 找到那些已经下载过的文件
                            if (info.getCurrentPosition() < info.getTotalLength() &&
                                    !TextUtils.isEmpty(info.getFilePath())) {
                                File downloadFile = new File(info.getFilePath());
                                // 根据下载文件路径查找tmp文件
                                File tmpFile = new File(downloadFile.getParentFile().getAbsolutePath()
                                        + File.separator + downloadFile.getName() + ".tmp");
                                if (tmpFile.exists()) {
                                    RandomAccessFile tmpAccessFile = new RandomAccessFile(tmpFile, "rws");
                                    // Maps the first 8 bytes, where DownloadWriter stores the
                                    // position as a long at offset 0. The mapping stays readable
                                    // after the file is closed on the next line.
                                    MappedByteBuffer indexBuffer = tmpAccessFile
                                            .getChannel().map(FileChannel.MapMode.READ_ONLY, 0, 8);
                                    tmpAccessFile.close();

                                    long position = indexBuffer.getLong(0);
                                    // The header wins only when it is ahead of the database and
                                    // not past the end. For example, stored 4000, header 9000 and
                                    // total 10000 saves 9000 with status 2, the paused status. The
                                    // next start then resumes from 9000.
                                    if (position > info.getCurrentPosition() && position <= info.getTotalLength()) {
                                        info.setCurrentPosition(position).setStatus(2);
                                        // 更新
                                        DownloadDao.getInstance().save(info);
                                    }
                                }
                            } else if (info.getCurrentPosition() == info.getTotalLength()
                                    && info.getStatus() != 4) {
                                info.setStatus(4);
                                DownloadDao.getInstance().save(info);
                            }
                        }
                    }
                    LogUtil.d("耗时: " + (System.currentTimeMillis() - time));
                } catch (Exception e) {
                    // Failures are logged; thrown on this thread they would end the app.
                    e.printStackTrace();
                }

            }
        }).start();
    }

    public interface InstallListener {
        void onPackageChanged(String pkgName);

        void onPackageRemoved(String pkgName);
    }

    // 下载任务进度监听
    public interface DownloadCallback {
        void onStart();

        void onProgress(long currentPosition, long totalLength);

        void onFinish(DownloadInfo downloadInfo);

        // downloadInfo is null when the download was paused while it still waited for a slot.
        void onCancel(DownloadInfo downloadInfo);
    }

    public void startDownload(String pkgName, String downloadUrl, final DownloadCallback callback) {

        LogUtil.i(TAG, "download packageName = " + pkgName + ", downloadUrl = " + downloadUrl);

        // A package already in the map is ignored, so a second call while it runs neither restarts
        // it nor replaces its callback.
        if (downloadTasks.containsKey(pkgName)) {
            LogUtil.e("正在下载中，不再进行下载...");
            return;
        }
        // The wrapper forwards each event to the caller's callback, which may be null, and removes
        // the map entry on finish or cancel. onFinish keys the removal by the info's package name.
        // onCancel uses pkgName, because its info can be null.
        DownloadExecutor executor = new DownloadExecutor(new DownloadParam(pkgName, downloadUrl), new DownloadCallback() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onProgress(long currentPosition, long totalLength) {
                if (callback != null) {
                    callback.onProgress(currentPosition, totalLength);
                }
            }

            @Override
            public void onFinish(DownloadInfo downloadInfo) {
                if (callback != null) {
                    callback.onFinish(downloadInfo);
                }
                downloadTasks.remove(downloadInfo.getPackageName());
            }

            @Override
            public void onCancel(DownloadInfo downloadInfo) {
                if (callback != null) {
                    callback.onCancel(downloadInfo);
                }
                downloadTasks.remove(pkgName);
            }

        });
        // Put before start so the entry already exists when a finish or cancel callback removes
        // it. If start refuses for want of a network, the entry is taken back out at once.
        downloadTasks.put(pkgName, executor);
        if (!executor.start()) {
            downloadTasks.remove(pkgName);
        }
    }

    public void cancelPackage(String pkgName) {
        LogUtil.i(TAG, "cancel packageName = " + pkgName);
        // An unknown package does nothing. The entry itself is dropped later by the wrapper's
        // onCancel, once the task reports back.
        DownloadExecutor executor = downloadTasks.get(pkgName);
        if (executor != null) {
            executor.cancel();
        }
    }

    /**
     * 安装成功后，删除下载记录和安装文件
     *
     * @param pkgName 安装完成的包名
     */
    public void notifyAppInstalled(String pkgName) {
        LogUtil.i(TAG, "notifyAppInstalled pkgName = " + pkgName);
        // The stored row supplies the file path. Without a row no file is deleted, but listeners
        // are still told.
        DownloadInfo downloadInfo = DownloadDao.getInstance().findByPackageName(pkgName);
        if (downloadInfo != null) {
            //删除下载文件
            DownloadWriter.deleteDownloadFile(new File(downloadInfo.getFilePath()));
            DownloadDao.getInstance().deleteByPackage(pkgName);
        }
        if (installListeners != null && installListeners.size() > 0) {
            for (InstallListener listener : installListeners) {
                // Listeners run synchronously on the caller's thread, in registration order.
                listener.onPackageChanged(pkgName);
            }
        }
    }

    public void notifyAppRemoved(String pkgName) {
        LogUtil.i(TAG, "notifyAppRemoved pkgName = " + pkgName);
        if (installListeners != null && installListeners.size() > 0) {
            // Removal only reaches listeners; no file or stored row is touched.
            for (InstallListener listener : installListeners) {
                listener.onPackageRemoved(pkgName);
            }
        }
    }

    public void registerInstallListener(InstallListener listener) {
        LogUtil.i(TAG, "registerInstallListener ");
        installListeners.add(listener);
    }

    public void unregisterInstallListener(InstallListener listener) {
        LogUtil.i(TAG, "unregisterInstallListener ");
        installListeners.remove(listener);
    }
}
