package com.dorvolin.sdk.module.download.model;

/**
 * 下载记录：一个包的下载地址、目标文件、已下载位置、总长度、状态和服务端的 Last-Modified。
 * <p>
 * 状态：1 下载中，2 暂停，3 失败，4 完成。setter 返回自身以便链式调用。
 */
public class DownloadInfo {

    private final String packageName;
    private final String downloadUrl;
    private final String filePath;
    /**
     * volatile: the pool thread writes position and status while the main thread may read them.
     */
    private volatile long currentPosition;
    private volatile long totalLength;
    private volatile int status;
    private volatile String lastModified;

    public DownloadInfo(String packageName, String downloadUrl, String filePath, long currentPosition,
                        long totalLength, int status, String lastModified) {
        this.packageName = packageName;
        this.downloadUrl = downloadUrl;
        this.filePath = filePath;
        this.currentPosition = currentPosition;
        this.totalLength = totalLength;
        this.status = status;
        this.lastModified = lastModified;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getCurrentPosition() {
        return currentPosition;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public int getStatus() {
        return status;
    }

    public String getLastModified() {
        return lastModified;
    }

    public DownloadInfo setCurrentPosition(long currentPosition) {
        this.currentPosition = currentPosition;
        return this;
    }

    public DownloadInfo setTotalLength(long totalLength) {
        this.totalLength = totalLength;
        return this;
    }

    public DownloadInfo setStatus(int status) {
        this.status = status;
        return this;
    }

    public DownloadInfo setLastModified(String lastModified) {
        this.lastModified = lastModified;
        return this;
    }

    @Override
    public String toString() {
        return "DownloadInfo{"
                + "packageName='" + packageName + '\''
                + ", downloadUrl='" + downloadUrl + '\''
                + ", filePath='" + filePath + '\''
                + ", currentPosition=" + currentPosition
                + ", totalLength=" + totalLength
                + ", status=" + status
                + ", lastModified='" + lastModified + '\''
                + '}';
    }
}
