package com.dorvolin.sdk.module.download.model;

/**
 * 一次下载请求的参数：包名和下载地址。
 */
public class DownloadParam {

    private final String packageName;
    private final String downloadUrl;

    public DownloadParam(String packageName, String downloadUrl) {
        this.packageName = packageName;
        this.downloadUrl = downloadUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    @Override
    public String toString() {
        return "DownloadParam{"
                + "packageName='" + packageName + '\''
                + ", downloadUrl='" + downloadUrl + '\''
                + '}';
    }
}
