/*
 * Wraps ContentResolver calls on the MediaStore images and downloads collections. Inserts create
 * entries under Pictures/bingo_game or Download/bingo_game and return their uri. Lookups query a
 * collection, filter rows by display-name prefix in Java, and build item uris as the collection
 * uri plus "/" plus _ID. copyFileToUri then streams a local file into such a uri. insertImage,
 * insertDownload and updateImageName act only on Android Q and later and return null or false
 * below it, and cursors from the query wrappers belong to the caller, who releases them through
 * closeCursor.
 */
package app.media;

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
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Media Store Util
 */
public class MediaStoreUtil {

    /**
     * Resolves to "Pictures/bingo_game"; its last folder is the bucket name "bingo_game" that
     * listAccountImages and findGameImageUri filter on, so images inserted or moved here are found
     * by them.
     */
    public static final String picturesPath = Environment.DIRECTORY_PICTURES + File.separator + "bingo_game";

    /**
     * 查询数据集（无排序）
     */
    public static Cursor queryMedia(Context context, Uri uri, String selection, String[] projection, String[] selectionArgs) {
        // A null uri gives a null cursor without querying; otherwise the caller owns the returned
        // cursor and must close it.
        if (uri == null) {
            return null;
        }
        // 查询数据集
        return context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
    }

    /**
     * 查询数据集（可排序）
     */
    public static Cursor queryMediaSorted(Context context, Uri uri, String selection, String[] projection, String[] selectionArgs, String sortOrder) {
        // Same contract as queryMedia, but sortOrder is passed as the ORDER BY clause, for example
        // DATE_MODIFIED DESC for newest first.
        if (uri == null) {
            return null;
        }
        // 查询数据集
        return context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * 保存图片
     */
    public static Uri insertImage(Context context, String name) {
        // RELATIVE_PATH and OWNER_PACKAGE_NAME are only available from Q, so older versions get
        // null without touching the store.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, name);
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.ImageColumns.TITLE, name);
            values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, picturesPath);
            values.put(MediaStore.Images.ImageColumns.OWNER_PACKAGE_NAME, "bingogame");
            ContentResolver contentResolver = context.getContentResolver();
            // insert returns null when the provider rejects the row, and that null goes straight
            // to the caller.
            Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            return uri;
        } else {
            return null;
        }

    }

    /**
     * 保存apk
     */
    public static Uri insertDownload(Context context, String name, String mimeType) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            //设置保存参数到ContentValues中
            final Uri contentUri = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
            ContentResolver resolver = context.getContentResolver();
            ContentValues contentValues = new ContentValues();
            //设置文件修改日期
            contentValues.put(MediaStore.Downloads.DATE_MODIFIED, System.currentTimeMillis());
            //设置文件名
            contentValues.put(MediaStore.Downloads.DISPLAY_NAME, name);
            //注意：MediaStore.Downloads.RELATIVE_PATH对应的是“Download/xxx”文件夹，其中“xxx”文件夹名可以自定义
            //MediaStore.Downloads.RELATIVE_PATH对应的是“Download”文件夹，此处不可随意设置其他文件夹，否则保存时会报错
            contentValues.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/bingo_game/");
            // IS_PENDING 0 makes the entry visible right after insert instead of keeping it hidden
            // as pending.
            contentValues.put(MediaStore.Downloads.IS_PENDING, 0);
            //告诉系统该文件的媒体类型
            contentValues.put(MediaStore.Downloads.MIME_TYPE, mimeType);

            // 文件名已存在时，插入失败
            Uri insertUri = MediaStore.setIncludePending(contentUri);
            // A non-null uri is returned at once; a null result triggers one retry under a
            // timestamped name.
            Uri uri = resolver.insert(insertUri, contentValues);
            if (uri != null) {
                return uri;
            }
            LogUtil.i("failed to insert apk uri");
            String currentDate = DateUtil.formatNow("MMddHHmm");
            //生成indexFileName
            int point = name.lastIndexOf(".");
            String indexFileName = name.substring(0, point > 0 ? point : name.length()) + currentDate + name.substring(point < 0 ? name.length() : point);
            contentValues.put(MediaStore.Downloads.DISPLAY_NAME, indexFileName);
            // The retry result, null included, is returned without further attempts.
            uri = resolver.insert(insertUri, contentValues);
            return uri;
        } else {
            return null;
        }

    }

    /**
     * 根据uri获取文件路径
     */
    public static String getPathFromUri(Context context, Uri uri) {
        String path = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver contentResolver = context.getContentResolver();
            //定义输出字段
            String[] projection = {MediaStore.Downloads.RELATIVE_PATH, MediaStore.Downloads.DISPLAY_NAME, MediaStore.Downloads.DATA};
            // On Q and above the path comes from the DATA column of the first row, and an empty
            // or null result leaves it null. Below Q only the uri's path component is returned.
            Cursor cursor = contentResolver.query(uri, projection, null, null, null);
            // Only the first row is read, and the DATA value itself can be null, which leaves path
            // null.
            if (cursor != null && cursor.moveToFirst()) {
                //直接获取文件路径
                path = cursor.getString(cursor.getColumnIndex(projection[2]));
                LogUtil.i("data: " + path);
            }
            // Closed on both the found and not-found paths, because closeCursor accepts null.
            closeCursor(cursor);
        } else {
            path = uri.getPath();
        }
        return path;
    }

    /**
     * 查询保存在bingo_game目录中以bingo_account_开头jpg图片
     */
    public static List<Map<Uri, String>> listAccountImages(Context context) {
        // Each match goes into its own single-entry map of item uri to display name, and the list
        // keeps the query's newest-first order; an empty list means no match or a null cursor.
        List<Map<Uri, String>> listFiles = new ArrayList<>();
        Uri externalUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        // Matching is on folder name only, so an image in any folder named bingo_game qualifies,
        // not only Pictures/bingo_game.
        String selection = "bucket_display_name =? AND mime_type =? ";
        String[] selectionArgs = new String[]{"bingo_game", "image/jpeg"};
        String sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " DESC";
        Cursor cursor = MediaStoreUtil.queryMediaSorted(context, externalUri, selection, projection, selectionArgs, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                // The bingo_account_ prefix is checked in Java rather than in the selection, so
                // rows that don't match are still read and then skipped.
                if (displayName.startsWith("bingo_account_")) {
                    Uri imageUri = Uri.parse(externalUri + File.separator + id);
                    Map<Uri, String> map = new HashMap<>();
                    map.put(imageUri, displayName);
                    listFiles.add(map);
                }
            }
        }
        MediaStoreUtil.closeCursor(cursor);
        return listFiles;
    }

    /**
     * 将文件内容复制到Uri
     */
    public static void copyFileToUri(Context context, String path, Uri uri) {
        InputStream in = null;
        OutputStream out = null;
        try {
            // The file is copied in 1024-byte chunks until read returns -1.
            byte[] buffer = new byte[1024];
            int length;
            in = new FileInputStream(new File(path));
            // With a null uri, or a null stream from openOutputStream, the source is opened and
            // closed but nothing is copied and no error is reported.
            if (uri != null) {
                out = context.getContentResolver().openOutputStream(uri);
            }
            if (out != null) {
                while ((length = in.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 关闭数据集
     */
    public static void closeCursor(Cursor cursor) {
        // Accepts null so callers can close whatever a query returned, null included, without
        // checking first.
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * 查询bingo_game目录中以bingogame开头的jpg图片
     */
    public static Uri findGameImageUri(Context context) {
        Uri uri = null;
        Uri externalUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        String selection = "bucket_display_name =? AND mime_type =?";
        String[] selectionArgs = new String[]{"bingo_game", "image/jpeg"};
        String sortOrder = MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC";
        Cursor cursor = MediaStoreUtil.queryMediaSorted(context, externalUri, selection, projection, selectionArgs, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                // Evaluates to "bingogame". Display names are compared by base name, so
                // "bingogame.jpg" and "bingogame(1).jpg" both match.
                String imageFileName = "bingogame.jpg".split("\\.")[0];
                // A name with no dot, or whose last dot is at index 0, is compared whole.
                int lastIndex = displayName.lastIndexOf(".") > 0 ? displayName.lastIndexOf(".") : displayName.length();
                if (displayName.substring(0, lastIndex).startsWith(imageFileName)) {
                    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                    uri = Uri.parse(externalUri + File.separator + id);
                    // Rows arrive newest first, so breaking here returns the most recently
                    // modified match.
                    break;
                }
            }
        }
        MediaStoreUtil.closeCursor(cursor);
        return uri;
    }

    /**
     * 查询APP保存的下载文件
     *
     * @param fileName 文件名
     */
    public static Uri findDownloadUri(Context context, String fileName, String mimeType) {
        Uri uri = null;
        Uri contentUri = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
        // Pending entries are included, so a download still marked pending can be found.
        contentUri = MediaStore.setIncludePending(contentUri);
        String[] columns = {MediaStore.Downloads._ID, MediaStore.Downloads.DISPLAY_NAME, MediaStore.Downloads.MIME_TYPE, MediaStore.Downloads.SIZE, MediaStore.Images.ImageColumns.OWNER_PACKAGE_NAME, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        // Only rows owned by this app's package with the exact MIME type are returned, newest
        // modified first.
        String[] selectionArgs = new String[]{context.getPackageName(), mimeType};
        String selection = MediaStore.Images.ImageColumns.OWNER_PACKAGE_NAME + " =? AND mime_type =? ";
        String sortOrder = MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC";
        Cursor cursor = context.getContentResolver().query(contentUri, columns, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Downloads._ID));
                String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Downloads.DISPLAY_NAME));
                long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Downloads.SIZE));
                String owner = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.OWNER_PACKAGE_NAME));
                String type = cursor.getString(cursor.getColumnIndex(MediaStore.Downloads.MIME_TYPE));
                int nameEnd = displayName.lastIndexOf(".") > 0 ? displayName.lastIndexOf(".") : displayName.length();
                String baseName = displayName.substring(0, nameEnd);
                int fileNameEnd = fileName.lastIndexOf(".") > 0 ? fileName.lastIndexOf(".") : fileName.length();
                String fileBaseName = fileName.substring(0, fileNameEnd);
                LogUtil.i("id: " + id + "\t" + "name:" + displayName + "\t" + "size: " + size + "\t" + "owner:" + owner + "\t" + "mimeType:" + type);
                // The match is a base-name prefix: for fileName "game.apk", both "game.apk" and
                // insertDownload's timestamped retry names such as "game" plus stamp plus ".apk"
                // match, and the first, newest row wins.
                if (baseName.startsWith(fileBaseName)) {
                    // The item uri is built on the plain downloads collection, not on the
                    // pending-including uri used for the query.
                    uri = Uri.parse(MediaStore.Downloads.EXTERNAL_CONTENT_URI + File.separator + id);
                    break;
                }
            }

        }
        MediaStoreUtil.closeCursor(cursor);
        return uri;
    }


    /**
     * Applies only on Q and above. Besides renaming, it also sets JPEG type and moves the entry
     * into Pictures/bingo_game. Returns whether the entry was updated.
     */
    public static boolean updateImageName(Context context, String displayName, Uri uri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            ContentResolver resolver = context.getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, displayName);
            contentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
            contentValues.put(MediaStore.Images.ImageColumns.TITLE, displayName);
            contentValues.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, picturesPath);
            contentValues.put(MediaStore.Images.ImageColumns.OWNER_PACKAGE_NAME, "bingogame");
            try {
                // Returns true only when update reports at least one changed row; any exception
                // thrown by the provider is printed and the method returns false.
                return resolver.update(uri, contentValues, null, null) > 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;

    }

}
