package com.quaviro.sdk.web;

import android.content.Context;

import com.quaviro.sdk.components.utils.StorageUtil;
import com.quaviro.sdk.inner.bean.DownloadUri;
import com.quaviro.sdk.inner.bean.StorageUnit;
import com.quaviro.sdk.inner.callback.ResultCallback;
import com.quaviro.sdk.inner.util.LogUtil;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Handles the HEAD result of DownloadManager.fetchFileInfo (code 0, "length|type"). It checks
 * storage, finds resume state, skips finished files and enqueues the Range request.
 */
class FileInfoCallback implements ResultCallback {
    final DownloadManager manager;
    final String downloadUrl;
    final Context context;

    FileInfoCallback(DownloadManager manager, String downloadUrl, Context context) {
        this.manager = manager;
        this.downloadUrl = downloadUrl;
        this.context = context;
    }

    @Override
    public void onFailure(int code, String msg) {

        DownloadUri downloadUri = new DownloadUri();
        downloadUri.setDownloadUrl(downloadUrl);
        if (code == 0) {

            LogUtil.i("准备下载: " + Thread.currentThread());
            // msg is "length|type" as built by fetchFileInfo; a failed HEAD gives "0|".
            String[] contents = msg.split("\\|", -1);
            long contentLength = Long.parseLong(contents[0]);
            String contentType = contents[1];
            if (contentLength <= 0) {
                manager.failTask(context, downloadUri, "获取文件信息失败");
                return;
            }
            downloadUri.setContentLength(contentLength)
                    .setContentType(contentType);
            // The name is the last "/" segment of the URL, including any query string.
            String[] split = downloadUrl.split("/");
            String fileName = split[split.length - 1];
            downloadUri.setFileName(fileName);
            // The file must fit with a 10 MB margin.
            boolean isSpaceEnough = StorageUtil.formatSize(contentLength, StorageUnit.MB) < (StorageUtil.getPrimaryStorageFreeSpace(context, StorageUnit.MB) - 10.0F);
            if (!isSpaceEnough) {
                LogUtil.e("可用存储空间不足");
                manager.failTask(context, downloadUri, "设备可用存储空间不足");
                return;
            }
            manager.prepareTarget(context, fileName, downloadUri);
            LogUtil.i("下载信息: " + downloadUri.toString());
            // Equal lengths mean an earlier attempt wrote everything, so success is reported
            // without a request.
            if (downloadUri.getDownloadedLength() == downloadUri.getContentLength()) {
                LogUtil.i("已存在下载完成的应用");
                if (manager.listener != null) {
                    manager.listener.onSuccess(downloadUri);
                }
                return;
            }
            // Asks for everything from the stored length on; an end past the last byte is read as
            // the last byte.
            String rangeStr = "bytes=" + downloadUri.getDownloadedLength() + "-" + downloadUri.getContentLength();

            LogUtil.i("请求头: " + rangeStr);
            Request request = new Request.Builder()
                    .addHeader("RANGE", rangeStr)
                    .url(downloadUrl)
                    .build();
            Call call = manager.httpClient.newCall(request);
            call.enqueue(new DownloadResponseCallback(this, downloadUri));
            // Registering the call lets cancelTask cancel it and download skip duplicates.
            manager.tasks.put(downloadUrl, call);
        } else {
            LogUtil.e("获取文件信息失败:" + msg);
            manager.failTask(context, downloadUri, msg);
        }
    }
}
