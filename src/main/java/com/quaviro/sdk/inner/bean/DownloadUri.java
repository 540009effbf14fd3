/*
 * Describes one downloaded file. Its setters return this so calls can be chained. It keeps both a
 * content Uri and a File, and getInstallUri picks between them by the running Android version.
 * getInstallUri returns null when the one it picks was never set.
 */
package com.quaviro.sdk.inner.bean;

import android.net.Uri;
import android.os.Build;

import java.io.File;

/**
 * 下载后的Uri实体，提供给外部安装使用
 * Android Q及以上使用getUri()，其余使用getFile()生成的文件Uri
 */
public class DownloadUri {
    private String contentType;
    /**
     * Both lengths start at 0, so a length that was never set reads as 0 rather than as unknown.
     */
    private long contentLength=0;
    private String fileName;
    private long downloadedLength=0;
    private Uri uri;
    private int contentId;
    private File file;
    /**
     * This field is stored and returned only; no other method in this class reads it.
     */
    private String downloadUrl;

    public int getContentId() {
        return contentId;
    }

    public long getContentLength() {
        return contentLength;
    }

    public String getContentType() {
        return contentType;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public long getDownloadedLength() {
        return downloadedLength;
    }

    public File getFile() {
        return file;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * 返回可能的Uri
     */
    public Uri getInstallUri() {
        Uri out = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            out = getUri();
        } else {
            out = getFile() != null ? Uri.fromFile(getFile()) : null;
        }
        return out;
    }

    public Uri getUri() {
        return uri;
    }

    public DownloadUri setContentId(int contentId) {
        this.contentId = contentId;
        return this;
    }

    public DownloadUri setContentLength(long contentLength) {
        this.contentLength = contentLength;
        return this;
    }

    public DownloadUri setContentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    public DownloadUri setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        return this;
    }

    public DownloadUri setDownloadedLength(long downloadedLength) {
        this.downloadedLength = downloadedLength;
        return this;
    }

    public DownloadUri setFile(File file) {
        this.file = file;
        return this;
    }

    public DownloadUri setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public DownloadUri setUri(Uri uri) {
        this.uri = uri;
        return this;
    }

    @Override
    public String toString() {
        // The downloadUrl field is not included in the printed form.
        return "DownloadUri{" +
                "contentType='" + contentType + '\'' +
                ", contentLength=" + contentLength +
                ", fileName='" + fileName + '\'' +
                ", downloadedLength=" + downloadedLength +
                ", uri=" + uri +
                ", contentId=" + contentId +
                ", file=" + file +
                '}';
    }
}
