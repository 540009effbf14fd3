/*
 * Resumable HTTP downloader kept as one shared instance. startDownload sends a HEAD request for
 * the size and type. FileInfoCallback then creates or reopens the target and sends a ranged GET,
 * and DownloadResponseCallback appends the body to storage. On Android Q and later the target is a
 * MediaStore Uri written through the ContentResolver; below Q it is a plain File. Active GET calls
 * are kept by URL in calls, and one listener receives progress as a 0–1 fraction, completion and
 * errors for every download, mostly on OkHttp callback threads.
 */
package account2;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.quaviro.sdk.inner.callback.ResultCallback;
import com.quaviro.sdk.inner.util.LogUtil;
import com.quaviro.sdk.inner.util.NetworkUtil;
import com.quaviro.sdk.components.utils.ResourceManager;
import com.quaviro.sdk.inner.bean.DownloadUri;
import com.quaviro.sdk.inner.util.ToastUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.quaviro.sdk.inner.mediastore.MediaStoreHelper;
import com.quaviro.sdk.inner.util.FileUtil;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadManager {

    /**
     * Built once by the constructor; FileInfoCallback also uses it directly for the ranged GET.
     */
    OkHttpClient client;
    /**
     * One listener for all URLs; its callbacks carry no URL, and cancelDownload sets it to null.
     */
    DownloadListener listener;
    /**
     * Maps a URL to its in-flight GET. FileInfoCallback puts it, and notifyError, cancelDownload
     * and removeTask remove it. A successful write does not remove it, so a later startDownload
     * for that URL returns early until removeTask is called. It is synchronized because OkHttp
     * threads and the caller both touch it.
     */
    final Map<String, Call> calls = Collections.synchronizedMap(new HashMap<String, Call>());

    private static volatile DownloadManager instance;

    private DownloadManager() {
        initClient();
    }

    /**
     * Creates the instance lazily on the first call; each later call returns the same object.
     */
    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null)
                    instance = new DownloadManager();
            }
        }
        return instance;
    }

    /**
     * 获取文件大小成功后检查
     *
     * @param fileName       文件名
     * @param downloadUri      需要将链接下载结果记录
     */
    void prepareFile(Context context, String fileName, DownloadUri downloadUri) {

        // Sets either uri (Q and later) or file (below Q), plus downloadedLength. That length
        // becomes the Range start, and the write step later picks the same branch by SDK level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // An existing entry is reused, and its stored SIZE becomes the resume offset.
            Uri uri = MediaStoreHelper.findDownloadUri(context, fileName, downloadUri.getContentType());
            LogUtil.i("未完成的uri: " + uri);

            if (uri == null) {
                // 无未完成下载的文件
                // 创建新文件
                Uri newFileUri = MediaStoreHelper.insertDownloadUri(context, fileName, downloadUri.getContentType());
                LogUtil.i("新的uri:" + newFileUri);

                // When the insert fails, uri stays unset and writeStream reports the save error
                // later.
                if (newFileUri == null) {
                    LogUtil.e("创建文件失败");
                } else {
                    downloadUri.setUri(newFileUri);
                }
            } else {
                // 已有待完成下载的文件
                String[] projection = new String[]{MediaStore.MediaColumns.SIZE};
                Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
                if (cursor.moveToNext()) {
                    long downloadedLength = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE));
                    LogUtil.i("已有文件大小:" + downloadedLength);
                    downloadUri.setDownloadedLength(downloadedLength);
                } else {
                    LogUtil.e("未查询到大小");
                }
                cursor.close();
                downloadUri.setUri(uri);
            }
        } else {
            // Below Q the partial file's length is the resume offset. Returning on null leaves
            // file unset, so writeToFile reports the failure.
            File file = FileUtil.getDownloadFile(fileName);
            if (file == null) {
                return;
            }
            downloadUri.setDownloadedLength(file.length());
            downloadUri.setFile(file);
        }
    }


    /**
     * 将服务器返回的输入流写入到文件中
     */
    final void writeToFile(Context context, DownloadUri downloadUri, InputStream ins) {

        // Used below Q only; file and the offset it continues from were set by prepareFile.
        File file = downloadUri.getFile();
        if (file == null) {
            LogUtil.i("file  is not exists ");
            notifyError(context, downloadUri, "文件创建失败");
            return;
        }
        if (downloadUri.getContentLength() <= 0) {
            notifyError(context, downloadUri, "文件大小有误");
            return;
        }
        if (ins == null) {
            LogUtil.i("input stream is null");
            notifyError(context, downloadUri, "获取文件失败");
            return;
        }
        LogUtil.i("写入文件 uri: " + file.getPath());
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            // Append mode makes the received bytes continue the partial file from downloadedLength
            // instead of overwriting it.
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file, true));
            bufferedInputStream = new BufferedInputStream(ins);

            copyStream(bufferedInputStream, bufferedOutputStream, downloadUri);

            // Reached only when copyStream returns without an exception.
            if (listener != null) {
                listener.onComplete(downloadUri);
            }

        } catch (Exception e) {
            e.printStackTrace();
            notifyError(context, downloadUri, e.getMessage());
        } finally {
            try {
                ins.close();
                if (bufferedInputStream != null)
                    bufferedInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (bufferedOutputStream != null)
                    bufferedOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 将服务器返回的输入流写入到数据库中
     *
     * @param context    上下文
     * @param downloadUri 需要将链接下载结果记录
     * @param ins        文件的流数据
     */
    void writeStream(Context context, DownloadUri downloadUri, InputStream ins) {

        // Used on Q and later; uri was set by prepareFile.
        Uri uri = downloadUri.getUri();
        if (uri == null) {
            LogUtil.i("file uri is null ");
            notifyError(context, downloadUri, "保存文件失败");
            return;
        }
        if (downloadUri.getContentLength() <= 0) {
            notifyError(context, downloadUri, "文件大小有误");
            return;
        }
        if (ins == null) {
            LogUtil.i("input stream is null");
            notifyError(context, downloadUri, "获取文件失败");
            return;
        }
        LogUtil.i("写入文件 uri: " + uri);
        ContentResolver contentResolver = context.getContentResolver();
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;

        try {
            OutputStream outputStream = contentResolver.openOutputStream(uri, "wa");//"wt"就是truncate模式，"wa"就是append模式。

            bufferedOutputStream = new BufferedOutputStream(outputStream);
            bufferedInputStream = new BufferedInputStream(ins);
            copyStream(bufferedInputStream, bufferedOutputStream, downloadUri);

            // Cleared only after the whole copy succeeds, so the MediaStore entry becomes visible
            // to other apps. On failure it stays pending and its SIZE serves as the next resume
            // offset.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                LogUtil.i("更改IS_PENDING为false");
                ContentValues updateValues = new ContentValues();
                updateValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
                contentResolver.update(uri, updateValues, null, null);
            }
            if (listener != null) {
                listener.onComplete(downloadUri);
            }

        } catch (Exception e) {
            e.printStackTrace();
            notifyError(context, downloadUri, "下载错误:" + e.getMessage());
        } finally {
            try {
                if (bufferedInputStream != null)
                    bufferedInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (bufferedOutputStream != null)
                    bufferedOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removing the URL lets a later startDownload retry it. The listener gets only the message, so
     * it cannot tell which URL failed.
     */
    void notifyError(Context context, DownloadUri downloadUri, String msg) {
        String downloadUrl = downloadUri.getDownloadUrl();
        // 移除任务
        calls.remove(downloadUrl);
        if (listener != null) {
            listener.onError(msg);
        }
    }

    private void fetchFileInfo(Context context, String url, ResultCallback callback) {
        // 检查网络 是否可用
        if (!NetworkUtil.isNetworkAvailable(context)) {
            String msg = context.getString(ResourceManager.getString(context, "bingo_tip_net_unavailable"));
            if (callback != null) {
                callback.onFailure(-1, msg);
            }
            return;
        }

        // HEAD returns only headers, which give the size and type without transferring the file.
        Request headRequest = new Request.Builder()
                .head()
                .url(url)
                .build();
        Call call = client.newCall(headRequest);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Code 1 marks a transport failure.
                if (callback != null) {
                    callback.onFailure(1, e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) {

                try {
                    long contentLength = 0;
                    String contentType = "";
                    // A non-2xx response leaves length 0 and type empty.
                    if (response.isSuccessful()) {
                        String contentLengthStr = response.header("content-length");
                        if (contentLengthStr != null) {
                            contentLength = Long.parseLong(contentLengthStr);
                        }
                        contentType = response.header("content-type");
                    }
                    if (callback != null) {
                        // onFailure with code 0 is the success signal. The payload is
                        // "length|type", for example "10000|text/plain", which FileInfoCallback
                        // splits.
                        callback.onFailure(0, contentLength + "|" + contentType);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Code -1 is also used here, for example when content-length is not a number.
                    if (callback != null)
                        callback.onFailure(-1, e.getMessage());
                }
            }
        });
    }

    /**
     * Copy from an InputStream to an OutputStream Note: InputStream will not be
     * closed after copy !!!
     *
     * @param in  InputStream
     * @param out OutputStream
     */
    private void copyStream(BufferedInputStream in, BufferedOutputStream out, DownloadUri downloadUri) throws IOException {
        LogUtil.i("写文件:" + Thread.currentThread());
        byte[] buf = new byte[4096];
        long len;
        BigDecimal decimal;
        BigDecimal benchmark = new BigDecimal("1.0000");

        // Progress covers the whole file, so bytes stored before this run count too.
        float contentLength = downloadUri.getContentLength() * 1.0f;
        final long downloadedLength = downloadUri.getDownloadedLength();
        decimal = new BigDecimal(contentLength).setScale(3, RoundingMode.FLOOR);
        float result;
        long downloaded = 0;
        float last = 0;

        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, (int) len);
            downloaded += len;
            // Example: contentLength 10000, downloadedLength 2500 and a first read of 4096 give
            // 6596/10000 = 0.6596, floored to 0.659.
            result = new BigDecimal(downloaded + downloadedLength).multiply(benchmark)
                    .divide(decimal, RoundingMode.FLOOR).setScale(3, RoundingMode.FLOOR).floatValue();
            // The listener is called only when the 3-decimal value changes, not on every 4096-byte
            // read.
            if (last != result) {
                if (listener != null)
                    listener.onProgress(result);
                last = result;
            }
        }
        // Flushes the buffer; closing both streams is left to the caller.
        out.flush();
    }

    /**
     * 初始化OkHttpClient
     */
    private void initClient() {
        // The connect timeout is 30 s, and each read or write may wait 10 s.
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .build();
        }
    }

    /**
     * 开始下载
     * 先获取文件信息
     */
    public void startDownload(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            if (listener != null)
                listener.onError("下载地址为空");
            else
                ToastUtil.showShortToast(context, "下载地址为空");
            return;
        }

        // A URL already in calls is not started twice.
        if (calls.containsKey(url)) {
            LogUtil.i("该任务已在运行中");
            return;
        }

        // 获取文件信息
        fetchFileInfo(context, url, new FileInfoCallback(this, url, context));
    }

    public void cancelDownload(String url) {
        LogUtil.i("取消下载任务: " + url);

        // Cancels the call only when it is not already cancelled, then drops its entry.
        if (calls.containsKey(url)) {
            Call call = calls.get(url);
            if (call != null && !call.isCanceled()) {
                LogUtil.i("取消下载任务");
                call.cancel();
                calls.remove(url);
            }
        } else {
            LogUtil.i("不存在该下载任务");
        }
        // Runs even when no task exists, dropping the listener for every download.
        setListener(null);
    }

    public void setListener(DownloadListener downloadListener) {
        this.listener = downloadListener;
    }

    public void removeTask(String url) {
        LogUtil.e("删除下载任务: " + url);
        calls.remove(url);
    }

    public interface DownloadListener {
        void onProgress(float progress);

        void onComplete(DownloadUri downloadUri);

        void onError(String msg);
    }
}
