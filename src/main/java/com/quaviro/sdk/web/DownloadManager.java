/*
 * Downloads a file from a URL into shared storage, resuming after any bytes already saved, and
 * reports progress, success or errors to one shared listener. download() turns away empty or
 * already tracked URLs, then sends a HEAD request through fetchFileInfo whose outcome goes to a
 * FileInfoCallback. Package-level steps do the rest: prepareTarget picks a MediaStore entry on
 * Android Q and later or a plain File before that, recording the bytes already present. writeToUri
 * (for a Uri) or saveStream (for a File) then appends a body stream through copyStream, which
 * turns the running byte count into a progress fraction. The tasks map and listener are shared by
 * every download of the singleton, and failTask drops a URL's entry so it can be tried again.
 */
package com.quaviro.sdk.web;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.quaviro.sdk.inner.bean.DownloadUri;
import com.quaviro.sdk.inner.callback.ResultCallback;
import com.quaviro.sdk.inner.mediastore.MediaStoreHelper;
import com.quaviro.sdk.inner.util.FileUtil;
import com.quaviro.sdk.inner.util.LogUtil;
import com.quaviro.sdk.inner.util.NetworkUtil;
import com.quaviro.sdk.inner.util.ResourceManager;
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

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadManager {

    /**
     * Keyed by download URL. While a key is present, download() ignores new requests for that URL;
     * failTask and deleteTask remove the key. Synchronized, since the network threads change it
     * too.
     */
    final Map tasks = Collections.synchronizedMap(new HashMap());
    /**
     * Shared by every download and built once, from the constructor, by initClient.
     */
    OkHttpClient httpClient;
    /**
     * One listener serves all downloads at once; cancelTask sets it to null, so no download gets
     * callbacks until setListener is called again.
     */
    DownloadListener listener;
    /**
     * Volatile so the unsynchronized first check in getInstance sees a fully built instance.
     */
    private static volatile DownloadManager instance;


    /**
     * Builds the client only if none exists yet. OkHttp applies the 10 s read and write timeouts
     * to each socket operation rather than to the whole transfer, so a long download on a steady
     * link is not cut off; only connecting gets 30 s.
     */
    private void initClient() {
        if (httpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS);
            httpClient = builder.build();
        }
    }

    /**
     * 取消任务
     */
    public void cancelTask(String url) {
        LogUtil.i("取消下载任务: " + url);
        // Only a live Call is cancelled and its key removed; a key mapped to null or to an already
        // cancelled call stays in tasks, so download() keeps turning that URL away.
        if (tasks.containsKey(url)) {
            Call call = (Call) tasks.get(url);
            if (call != null && !call.isCanceled()) {
                LogUtil.i("取消下载任务");
                call.cancel();
                tasks.remove(url);
            }
        } else {
            LogUtil.i("不存在该下载任务");
        }
        // The listener is cleared on every call, even when nothing matched, which also silences
        // callbacks from any other running download.
        setListener(null);
    }

    /**
     * 下载
     */
    public void download(final Context context, final String url) {
        // A null or empty URL goes to the listener if one is set, otherwise to a toast, and
        // nothing is tracked.
        if (TextUtils.isEmpty(url)) {
            if (listener != null) {
                listener.onError("下载地址为空");
            } else {
                ToastUtil.showShortToast(context, "下载地址为空");
            }
            return;
        }
        // A tracked URL is dropped quietly: the listener gets no call.
        if (tasks.containsKey(url)) {
            LogUtil.i("该任务已在运行中");
            return;
        }

        // The HEAD request is queued asynchronously, so this returns before the size or type is
        // known.
        fetchFileInfo(context, url, new FileInfoCallback(this, url, context));

    }


    /**
     * Pre-Q path that appends the body to the File set by prepareTarget. A null file or a content
     * length of zero or less goes to failTask before any stream is opened; the positive length
     * matters because copyStream divides by it.
     */
    final void saveStream(Context context, DownloadUri uri, InputStream input) {

        File file = uri.getFile();

        if (file == null) {
            LogUtil.i("file  is not exists ");
            failTask(context, uri, "文件创建失败");
            return;
        }

        long contentLength = uri.getContentLength();
        if (contentLength <= 0) {
            failTask(context, uri, "文件大小有误");
            return;
        }

        if (input != null) {
            LogUtil.i("写入文件 uri: " + file.getPath());

            BufferedOutputStream out = null;
            BufferedInputStream in = null;
            try {
                // Append mode keeps the bytes already on disk, so new bytes follow the
                // downloadedLength that prepareTarget took from file.length().
                out = new BufferedOutputStream(new FileOutputStream(file, true));
                in = new BufferedInputStream(input);
                copyStream(in, out, uri);

                // onSuccess follows only a copy that ended without an exception; an error mid-copy
                // goes to failTask with the exception's message, and the partial bytes stay on
                // disk for a later resume.
                if (listener != null) listener.onSuccess(uri);

            } catch (Exception e) {
                e.printStackTrace();
                failTask(context, uri, e.getMessage());

            } finally {
                try {
                    // input is closed first, and the inner finally still closes out if that
                    // throws; close errors are only printed, since the outcome was already
                    // reported.
                    try {
                        input.close();
                        if (in != null) in.close();
                    } finally {
                        if (out != null) out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } else {
            LogUtil.i("input stream is null");
            failTask(context, uri, "获取文件失败");
        }

    }

    /**
     * Records where the download goes and how many bytes exist. On Q and later it reuses an entry
     * found by file name and content type, taking its SIZE column as the downloaded length, or
     * inserts a new entry and leaves the downloaded length unchanged. Before Q it uses FileUtil's
     * download file and its length, which File.length() gives as 0 for a missing file.
     */
    void prepareTarget(Context context, String fileName, DownloadUri target) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            //获取增量下载可能的uri
            Uri uri = MediaStoreHelper.findDownloadUri(context, fileName, target.getContentType());
            LogUtil.i("未完成的uri: " + uri);
            if (uri == null) {
                uri = MediaStoreHelper.insertDownloadUri(context, fileName, target.getContentType());
                LogUtil.i("新的uri:" + uri);
                if (uri == null) {
                    LogUtil.e("创建文件失败");
                    // The target is left with no Uri, so writeToUri later fails it with its own
                    // message.
                    return;
                } else {
                    target.setUri(uri);
                }
            } else {
                String[] projection = new String[]{MediaStore.MediaColumns.SIZE};
                Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
                if (cursor.moveToNext()) {
                    long size = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE));
                    LogUtil.i("已有文件大小:" + size);
                    target.setDownloadedLength(size);
                } else {
                    LogUtil.e("未查询到大小");
                }
                cursor.close();

                target.setUri(uri);
            }
        } else {

            File file = FileUtil.getDownloadFile(fileName);

            if (file == null) {
                return;
            }

            target.setDownloadedLength(file.length());
            target.setFile(file);

        }
    }


    /**
     * Lazily creates the single manager, whose client, tasks and listener all callers share.
     */
    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    private DownloadManager() {
        initClient();
    }


    /**
     * 下载失败
     *
     * @param downloadUri
     */
    void failTask(Context context, DownloadUri downloadUri, String errorInfo) {
        // Removing the URL lets download() accept it again; partial data is left in place.
        String downloadUrl = downloadUri.getDownloadUrl();
        tasks.remove(downloadUrl);
        if (listener != null) {
            listener.onError(errorInfo);
        }
    }

    /**
     * 删除任务
     */
    public void deleteTask(String url) {
        LogUtil.e("删除下载任务: " + url);
        // Only drops the tracking entry; an enqueued Call is not cancelled and can still reach the
        // listener.
        tasks.remove(url);
    }


    /**
     * Q-and-later path that appends the body to the content Uri set by prepareTarget and then
     * publishes it. As in saveStream, a null Uri or a content length of zero or less goes to
     * failTask first.
     */
    void writeToUri(Context context, DownloadUri downloadUri, InputStream input) {

        Uri uri = downloadUri.getUri();

        if (uri == null) {
            LogUtil.i("file uri is null ");
            failTask(context, downloadUri, "保存文件失败");
            return;
        }

        long contentLength = downloadUri.getContentLength();
        if (contentLength <= 0) {
            failTask(context, downloadUri, "文件大小有误");
            return;
        }

        if (input != null) {
            LogUtil.i("写入文件 uri: " + uri);

            ContentResolver contentResolver = context.getContentResolver();

            BufferedOutputStream out = null;
            BufferedInputStream in = null;
            try {
                // Mode "wa" opens for write-append, so bytes land after any part kept from an
                // earlier attempt.
                OutputStream os = contentResolver.openOutputStream(uri, "wa");
                out = new BufferedOutputStream(os);
                in = new BufferedInputStream(input);
                copyStream(in, out, downloadUri);

                // Clearing IS_PENDING lets other apps see the entry; it runs only after a full
                // copy, so a failed download never reaches this update.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    LogUtil.i("更改IS_PENDING为false");
                    //运行结束,更新
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
                    contentResolver.update(uri, contentValues, null, null);
                }

                if (listener != null) listener.onSuccess(downloadUri);

            } catch (Exception e) {
                e.printStackTrace();

                failTask(context, downloadUri, "下载错误:" + e.getMessage());

            } finally {
                try {
                    try {
                        if (in != null) in.close();
                    } finally {
                        if (out != null) out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } else {
            LogUtil.i("input stream is null");
            failTask(context, downloadUri, "获取文件失败");
        }
    }

    /**
     * 获取文件信息
     */
    private void fetchFileInfo(Context context, String url, ResultCallback callback) {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            String msg = context.getString(ResourceManager.getString(context, "bingo_tip_net_unavailable"));
            if (callback != null) callback.onFailure(-1, msg);
            return;
        }
        // HEAD fetches only the headers, so no body is transferred here.
        Request request = new Request.Builder()
                .head()
                .url(url)
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) callback.onFailure(1, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    long length = 0;
                    String type = "";
                    // A non-2xx reply still reports code 0, as "0|", since length stays 0 and type
                    // stays empty; a success without content-type gives "1234|null" for a
                    // 1234-byte body.
                    if (response.isSuccessful()) {
                        String contentLengthStr = response.header("content-length");
                        // A malformed content-length throws NumberFormatException, which the catch
                        // below reports as -1.
                        length = contentLengthStr == null ? 0 : Long.parseLong(contentLengthStr);
                        type = response.header("content-type");
                    }
                    if (callback != null) callback.onFailure(0, length + "|" + type);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) callback.onFailure(-1, e.getMessage());
                }
            }
        });
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Copies in 4 KB chunks and reports the overall fraction done, counting bytes from earlier
     * attempts: (readSum + downloadedLength) / contentLength, floored to three decimals. With
     * contentLength 1000, downloadedLength 400 and readSum 300, 700.0000 / 1000.000 gives 0.7000
     * and then 0.700. A contentLength of 0 would make the divide throw ArithmeticException.
     */
    private void copyStream(BufferedInputStream in, BufferedOutputStream out, DownloadUri downloadUri) throws IOException {
        LogUtil.i("写文件:" + Thread.currentThread());

        byte[] b = new byte[4096];
        int read;
        float total = downloadUri.getContentLength() * 1.0f;
        long downloadedLength = downloadUri.getDownloadedLength();
        long readSum = 0;
        float progress = 0;

        final BigDecimal totalSize = new BigDecimal(total).setScale(3, BigDecimal.ROUND_FLOOR);
        final BigDecimal ONE = new BigDecimal("1.0000");

        while ((read = in.read(b)) != -1) {
            out.write(b, 0, read);
            readSum += read;
            // Multiplying by ONE gives the dividend a scale of four, which divide() keeps for its
            // result, so the floor happens at four places before trimming to three: 1 byte of 3
            // gives 0.3333, then 0.333.
            float fraction = new BigDecimal(readSum + downloadedLength).multiply(ONE)
                    .divide(totalSize, BigDecimal.ROUND_FLOOR)
                    .setScale(3, BigDecimal.ROUND_FLOOR)
                    .floatValue();

            // onProgress fires only when the three-decimal value changes, so a large file yields
            // at most one call per 0.001 step however many chunks arrive.
            if (progress != fraction) {
                if (listener != null) listener.onProgress(fraction);
                progress = fraction;
            }

        }

        // Flushing pushes the last buffered bytes before the caller reports success.
        out.flush();
    }

    /**
     * Callbacks run synchronously on whichever thread calls download, saveStream or writeToUri,
     * which need not be the main thread.
     */
    public interface DownloadListener {
        /**
         * 成功
         *
         * @param uri 下载
         */
        void onSuccess(DownloadUri uri);

        /**
         * 进度
         *
         * @param progress 已下载的比例 (0~1, 保留三位小数)
         */
        void onProgress(float progress);

        /**
         * Receives the text passed to failTask, or download's empty-URL message.
         */
        void onError(String message);
    }

}
