/*
 * Handles the ranged GET sent by FileInfoCallback. It checks the response, lines up the body with
 * the resume offset, and passes the byte stream to DownloadManager's MediaStore or File writer.
 * Each failure goes through manager.notifyError, which drops the URL from the active calls and
 * tells the listener.
 */
package account2;

import android.os.Build;

import com.quaviro.sdk.inner.util.LogUtil;
import com.quaviro.sdk.inner.bean.DownloadUri;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

class DownloadResponseCallback implements Callback {
    final FileInfoCallback fileInfoCallback;
    /**
     * Carries the URL, content length, resume offset and the Uri or File target set by
     * prepareFile.
     */
    final DownloadUri uri;

    DownloadResponseCallback(FileInfoCallback fileInfoCallback, DownloadUri uri) {
        this.fileInfoCallback = fileInfoCallback;
        this.uri = uri;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        LogUtil.i("下载失败: " + e);
        // Also reached when cancelDownload cancels this call.
        fileInfoCallback.manager.notifyError(fileInfoCallback.context, uri, "下载失败");
    }

    @Override
    public void onResponse(Call call, Response response) {


        LogUtil.i("下载请求成功: " + Thread.currentThread());
        // 写入文件
        ResponseBody body = response.body();
        if (body == null) {
            LogUtil.i("Response body为空");
            fileInfoCallback.manager.notifyError(fileInfoCallback.context, uri, "下载失败");
            return;
        }
        // An error status carries an error page, not the file.
        if (!response.isSuccessful()) {
            LogUtil.i("下载请求失败: " + response.code());
            body.close();
            fileInfoCallback.manager.notifyError(fileInfoCallback.context, uri, "下载失败");
            return;
        }
        // A 200 instead of 206 means the server ignored the Range and sends the whole file, so
        // the bytes already stored are skipped.
        if (response.code() != HttpURLConnection.HTTP_PARTIAL) {
            try {
                // Example: with 4000 bytes stored and a 200 carrying all 10000, the first 4000 are
                // discarded and the last 6000 are appended. A body that ends early throws and is
                // reported below.
                body.source().skip(uri.getDownloadedLength());
            } catch (IOException e) {
                LogUtil.i("下载失败: " + e);
                body.close();
                fileInfoCallback.manager.notifyError(fileInfoCallback.context, uri, "下载失败");
                return;
            }
        }

        // Same SDK split as prepareFile, so the chosen writer finds its uri or file already set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            fileInfoCallback.manager.writeStream(fileInfoCallback.context, uri, body.byteStream());
        } else {
            fileInfoCallback.manager.writeToFile(fileInfoCallback.context, uri, body.byteStream());
        }
    }
}
