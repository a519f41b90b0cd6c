/*
 * Writes a downloaded body into its target file through a memory map, and keeps the position
 * reached in an 8-byte .tmp sidecar so a stopped download can resume. writeStream maps the range
 * from the current position to the total length and copies the stream chunk by chunk. After each
 * chunk it updates the sidecar and the DownloadInfo position, and it reports progress at most
 * about every 300 ms. The end of the stream sets status 4 and deletes the sidecar.
 */
package com.dorvolin.sdk.module.download;

import com.dorvolin.sdk.util.IOUtil;
import com.dorvolin.sdk.module.download.model.DownloadInfo;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class DownloadWriter {

    public static final int POSITION_HEADER_SIZE = 8;
    /**
     * Each read takes up to 5120 bytes, so the position advances in steps of at most that size.
     */
    private static final int BUFFER_SIZE = 5 * 1024;

    public static void writeStream(InputStream inputStream, DownloadInfo downloadInfo,
                                   ProgressListener progressListener) {
        File tmpFile;
        RandomAccessFile randomAccessFile = null;
        RandomAccessFile tmpAccessFile = null;
        try {
            File file = new File(downloadInfo.getFilePath());
            File parentFile = file.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            randomAccessFile = new RandomAccessFile(file, "rws");
            // Sizing the file to the full total first lets the map below cover bytes not yet
            // written.
            randomAccessFile.setLength(downloadInfo.getTotalLength());
            // Maps only the missing range: position 4000 of total 10000 maps 6000 bytes starting
            // at 4000, so each put lands right after the stored bytes. A body longer than the
            // total makes put throw; the catch logs it and the status stays below 4.
            MappedByteBuffer fileBuffer = randomAccessFile.getChannel().map(FileChannel.MapMode.READ_WRITE, downloadInfo.getCurrentPosition(), downloadInfo.getTotalLength() - downloadInfo.getCurrentPosition());
            tmpFile = new File(parentFile, file.getName() + ".tmp");
            if (!tmpFile.exists()) {
                tmpFile.createNewFile();
            }
            tmpAccessFile = new RandomAccessFile(tmpFile, "rws");
            // DownloadManager.init reads these same 8 bytes at offset 0.
            tmpAccessFile.setLength(POSITION_HEADER_SIZE);
            final MappedByteBuffer positionBuffer = tmpAccessFile.getChannel().map(FileChannel.MapMode.READ_WRITE, 0, POSITION_HEADER_SIZE);
            long currentPosition = downloadInfo.getCurrentPosition();
            byte[] buffer = new byte[BUFFER_SIZE];
            int length;
            long lastUpdateTime = System.currentTimeMillis();
            while ((length = inputStream.read(buffer)) != -1) {
                // 状态 2、3 或线程被中断（暂停时 cancel(true)）时停止写入
                if (downloadInfo.getStatus() == 2
                        || downloadInfo.getStatus() == 3 || Thread.currentThread().isInterrupted()) {
                    break;
                }
                // The stop check runs after a read, so a chunk read when a pause arrives is
                // dropped and the position stays at the last chunk written.
                fileBuffer.put(buffer, 0, length);
                currentPosition = downloadInfo.getCurrentPosition() + length;
                positionBuffer.putLong(0, currentPosition);
                downloadInfo.setCurrentPosition(currentPosition);
                // Reports after more than 300 ms, and on the last byte so the listener sees the
                // total. For example, with chunks every 100 ms, every fourth chunk reports.
                if (System.currentTimeMillis() - lastUpdateTime > 300 || downloadInfo.getCurrentPosition() == downloadInfo.getTotalLength()) {
                    lastUpdateTime = System.currentTimeMillis();
                    if (progressListener != null) {
                        progressListener.onProgress(currentPosition);
                    }
                }
            }
            // length is -1 only at the end of the stream. A break on status 2 or 3 or on an
            // interrupt, or an error, leaves the status short of 4 and the tmp file in place for
            // resuming.
            if (length == -1) {
                downloadInfo.setStatus(4);
                // Flushes the mapped bytes to the file before the sidecar is removed.
                fileBuffer.force();

                if (tmpFile.exists()) {
                    tmpFile.delete();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            IOUtil.closeStream(inputStream);
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                    if (tmpAccessFile != null) {
                        tmpAccessFile.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 删除下载文件以及tmp文件
     *
     * @param downloadFile 下载文件
     */
    public static void deleteDownloadFile(File downloadFile) {
        // Deletes the file and its sibling name.tmp; either one may be missing.
        if (downloadFile.exists()) {
            //删除下载文件
            downloadFile.delete();
        }
        File tmpFile = new File(downloadFile.getParentFile().getAbsolutePath() + File.separator
                + downloadFile.getName() + ".tmp");
        if (tmpFile.exists()) {
            //删除tmp文件
            tmpFile.delete();
        }
    }

    /**
     * 下载进度监听器
     */
    public interface ProgressListener {
        /**
         * 下载进度更新回调
         *
         * @param progress 当前下载位置
         */
        void onProgress(long progress);
    }
}
