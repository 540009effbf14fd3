/*
 * Provides static helpers for the shared MediaStore collections. insertImageUri creates JPEG rows
 * under Pictures/bingo_game, and queryBingoImages lists the matching ones back. insertDownloadUri
 * creates rows under Download/bingo_game, and findDownloadUri finds an earlier one by name prefix.
 * copyFileToUri fills such a Uri from a local file. Every helper that queries closes its cursor
 * through closeCursor before returning, except queryMediaStore, whose cursor belongs to the
 * caller.
 */
package com.quaviro.sdk.inner.mediastore;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.quaviro.sdk.inner.util.DateUtil;
import com.quaviro.sdk.inner.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class MediaStoreHelper {

    /**
     * The last folder of this path, "bingo_game", is the bucket name that queryBingoImages filters
     * on.
     */
    public static final String picturesRelativePath = Environment.DIRECTORY_PICTURES + File.separator + "bingo_game";

    /**
     * 查询MediaStore<br>
     *       注意: cursor必须手动关闭
     * */
    public static Cursor queryMediaStore(Context context, Uri mediaUri, String selection, String[] projection, String[] selectionArgs, String sortOrder) {
        // A null collection yields a null cursor, so callers must null-check the result. Every
        // other argument is passed to the resolver unchanged.
        if (mediaUri == null) {
            return null;
        }
        return context.getContentResolver().query(mediaUri, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * 关闭cursor
     */
    public static void closeCursor(Cursor cursor) {
        // Null-safe, so it can follow a query that returned no cursor.
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * 分区存储中获取路径(绝对路径)
     */
    public static String getFilePath(Context context, Uri fileUri) {
        // Before Q this returns the Uri's own path component, not a value read from MediaStore.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return fileUri.getPath();
        }
        ContentResolver contentResolver = context.getContentResolver();
        String[] columns = new String[] {MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA};
        Cursor query = contentResolver.query(fileUri, columns, null, null, null);
        String data = null;
        // Only the first row is read, and of the requested columns only DATA, the absolute file
        // path.
        if (query != null && query.moveToFirst()) {
            data = query.getString(query.getColumnIndex(columns[2]));
            LogUtil.i("data: " + data);
        }
        // Closed before returning, whether or not a row was found.
        closeCursor(query);
        // Returns null when the query finds no row or the provider gives no cursor.
        return data;
    }

    /**
     * 插入图片到公共目录并返回对应的uri
     */
    public static Uri insertImageUri(Context context, String displayName) {
        Uri imageUri = null;
        // Below Q nothing is inserted and null is returned, so callers must handle a null Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            contentValues.put(MediaStore.MediaColumns.TITLE, displayName);

            // Stores the image in Pictures/bingo_game, which makes it visible to queryBingoImages.
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, picturesRelativePath);
            contentValues.put(MediaStore.MediaColumns.OWNER_PACKAGE_NAME, "bingogame");
            // insert returns null if the provider rejects the row.
            imageUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        }
        return imageUri;
    }

    /**
     * 查询Bingo创建的照片
     */
    public static List<Map<Uri, String>> queryBingoImages(Context context) {
        // Each match becomes a one-entry map from content Uri to display name. The list follows
        // the newest-first sort order.
        List<Map<Uri, String>> imageList = new ArrayList<>();
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // The SQL filter keeps only JPEG rows in the "bingo_game" bucket. The name prefix is
        // checked later in Java.
        String selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " =? AND " + MediaStore.Images.Media.MIME_TYPE + " =? ";
        String[] projection = new String[] {MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        String[] selectionArgs = new String[] {"bingo_game", "image/jpeg"};
        String sortOrder = android.provider.MediaStore.Images.Media.DATE_MODIFIED + " DESC";

        Cursor cursorImage = queryMediaStore(context, images, selection, projection, selectionArgs, sortOrder);
        if (cursorImage != null) {
            // moveToNext starts before the first row, so the loop visits every row and an empty
            // cursor adds nothing.
            while (cursorImage.moveToNext()) {
                int id = cursorImage.getInt(cursorImage.getColumnIndex(MediaStore.Images.Media._ID));
                // 图片名称
                String name = cursorImage.getString(cursorImage.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                // Only names beginning with "bingo_account_" are returned, even inside the bucket.
                if (name.startsWith("bingo_account_")) {
                    // Appends the row id to the collection Uri. For example, id 42 gives the
                    // images collection Uri followed by "/42".
                    Uri uri = Uri.parse(images + File.separator + id);
                    Map<Uri, String> map = new HashMap<>();
                    map.put(uri, name);
                    imageList.add(map);
                }
            }
        }

        closeCursor(cursorImage);
        return imageList;
    }

    /**
     * 获取Download文件夹下悬浮的uri
     */
    public static Uri insertDownloadUri(Context context, String displayName, String mimeType) {
        // The Downloads collection is used only from Q; earlier versions get null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return null;
        }
        Uri downloadUri = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = context.getContentResolver();
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, now);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        // Places the file in Download/bingo_game/.
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/" + "bingo_game" + "/");

        // 插入DOWNLOAD目录
        values.put(MediaStore.MediaColumns.IS_PENDING, 0);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        // setIncludePending makes the insert target the variant of the collection Uri that
        // includes pending items.
        Uri insertUri = resolver.insert(MediaStore.setIncludePending(downloadUri), values);
        // A successful first insert returns at once. Only a null result falls through to the
        // renamed retry.
        if (insertUri != null) {
            return insertUri;
        }

        LogUtil.i("failed to insert apk uri");
        // 公共下载目录添加文件
        // 添加时间作为文件名称，避免重名
        String timestamp = DateUtil.formatNow("MMddHHmm");
        int dotIndex = displayName.lastIndexOf(".");
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName.substring(0, dotIndex > 0 ? dotIndex : displayName.length()) + timestamp + displayName.substring(dotIndex < 0 ? displayName.length() : dotIndex));

        // The retry can still return null, which the caller receives unchanged.
        insertUri = resolver.insert(MediaStore.setIncludePending(downloadUri), values);
        return insertUri;
    }

    /**
     * Returns the Uri of the newest Downloads row owned by this package with the given MIME type
     * whose name, without extension, starts with fileName's name without extension. Returns null
     * if there is none.
     */
    public static Uri findDownloadUri(Context context, String fileName, String mimeType) {
        Uri downloadUri = MediaStore.setIncludePending(MediaStore.Downloads.EXTERNAL_CONTENT_URI);
        //定义筛选条件和参数
        String selection = MediaStore.MediaColumns.OWNER_PACKAGE_NAME + " =? AND " + MediaStore.MediaColumns.MIME_TYPE + " =? ";

        String[] projection = new String[] {MediaStore.Downloads._ID,
                MediaStore.Downloads.DISPLAY_NAME,
                MediaStore.Downloads.MIME_TYPE,
                MediaStore.Downloads.SIZE,
                MediaStore.Downloads.OWNER_PACKAGE_NAME,
                MediaStore.Downloads.BUCKET_DISPLAY_NAME};
        // Matches rows owned by the calling app's own package name.
        String[] selectionArgs = new String[]{context.getPackageName(), mimeType};
        String sortOrder = android.provider.MediaStore.Downloads.DATE_MODIFIED + " DESC";
        Cursor queryCursor = context.getContentResolver().query(downloadUri, projection, selection, selectionArgs, sortOrder);
        Uri fileUri = null;
        if (queryCursor != null) {
            while (queryCursor.moveToNext()) {
                int id = queryCursor.getInt(queryCursor.getColumnIndex(MediaStore.Downloads._ID));
                // 文件名称
                String name = queryCursor.getString(queryCursor.getColumnIndex(MediaStore.Downloads.DISPLAY_NAME));
                long size = queryCursor.getLong(queryCursor.getColumnIndex(MediaStore.Downloads.SIZE));
                String owner = queryCursor.getString(queryCursor.getColumnIndex(MediaStore.Downloads.OWNER_PACKAGE_NAME));
                String type = queryCursor.getString(queryCursor.getColumnIndex(MediaStore.Downloads.MIME_TYPE));
                LogUtil.i("id: " + id + "\tname:" + name + "\tsize: " + size + "\towner:" + owner + "\tmimeType:" + type);

                // 查询重名文件
                int dotIndex = name.lastIndexOf(".");
                // A dot at index 0 or no dot counts as no extension. For example,
                // "game03051407.apk" is cut to "game03051407" and matches fileName "game.apk"
                // through the prefix "game", so renamed copies from insertDownloadUri are found.
                dotIndex = dotIndex <= 0 ? name.length() : dotIndex;
                String nameBefore = name.substring(0, dotIndex);
                String displayNameBefore = fileName.substring(0, fileName.lastIndexOf(".") > 0 ? fileName.lastIndexOf(".") : fileName.length());
                if (nameBefore.startsWith(displayNameBefore)) {
                    // The result is built on the plain Downloads collection Uri plus the row id,
                    // not on the pending-inclusive query Uri.
                    fileUri = Uri.parse(MediaStore.Downloads.EXTERNAL_CONTENT_URI + File.separator + id);
                    // Stops at the first match, which is the most recently modified because of the
                    // sort order.
                    break;
                }
            }
        }
        // Closed on both paths, match or no match.
        closeCursor(queryCursor);
        return fileUri;
    }

    /**
     * 拷贝本地文件到uri对应的文件
     */
    public static void copyFileToUri(Context context, String sourcePath, Uri targetUri) {
        // Copies the source file into the target Uri in chunks; failures are only printed, never
        // reported back.
        FileInputStream fileInputStream = null;
        OutputStream outputStream = null;
        try {
            fileInputStream = new FileInputStream(new File(sourcePath));
            // With a null target or a null stream from openOutputStream, the source is opened and
            // closed but nothing is written.
            if (targetUri != null) {
                outputStream = context.getContentResolver().openOutputStream(targetUri);
            }
            if (outputStream != null) {
                // Reads up to 1024 bytes at a time and writes only the cnt bytes actually read, so
                // the last partial chunk adds no extra bytes.
                byte[] buffer = new byte[1024];
                int cnt;
                while ((cnt = fileInputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, cnt);
                }
            }
        } catch (Exception e) {
            // Any exception, including a missing source file, is swallowed here, so the caller
            // cannot tell whether the copy completed.
            e.printStackTrace();
        } finally {
            try {
                // Both streams are closed in finally, so they are released on success and on
                // failure.
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
