/*
 * Takes a url, passes it to FileUtil.saveToFile to write bingogame.jpg in the app's external
 * bingo_game files folder, and on Android Q and later publishes that file to the shared image
 * collection through MediaStoreUtil. If an app-owned JPEG whose display name starts with "Device"
 * exists, publishing overwrites and renames it; otherwise it inserts a new entry. A separate read
 * path opens the newest bingogame image in the bingo_game bucket and returns its EXIF camera make.
 */
package app.media;

import android.content.Context;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.quaviro.sdk.inner.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import com.quaviro.sdk.inner.util.FileUtil;

/**
 * 管理导出图片的工具类
 */
public class DeviceImageUtil {

    /**
     * 获取导出图片的拍摄设备
     */
    public static String getDeviceMake(Context context) {
        ExifInterface exifInterface;
        InputStream inputStream = null;
        // A null uri means no bingogame image was found in the bingo_game bucket, so the empty
        // default is returned without opening anything.
        Uri imageUri = MediaStoreUtil.findGameImageUri(context);
        String make = "";
        if (imageUri == null) {
            return make;
        }
        try {
            inputStream = context.getContentResolver().openInputStream(imageUri);
            // ExifInterface.TAG_MAKE：拍摄设备
            exifInterface = new ExifInterface(inputStream);
            // getAttribute returns null when the tag is absent, so the result can be null as well
            // as empty.
            make = exifInterface.getAttribute(ExifInterface.TAG_MAKE);

        } catch (Exception e) {
            // Any failure to open or parse is only printed, which leaves make at its empty
            // default.
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return make;
    }

    private static void publishImage(Context context, File srcFile) {
        if (srcFile == null) {
            return;
        }
        // The rename below means the entry no longer starts with "Device", so later calls find
        // nothing here and take the insert branch instead.
        Uri deviceImageUri = findDeviceImageUri(context);
        if (deviceImageUri != null) {
            // 写入图片内容并更新图片文件名称
            MediaStoreUtil.copyFileToUri(context, srcFile.getAbsolutePath(), deviceImageUri);
            MediaStoreUtil.updateImageName(context, "bingogame", deviceImageUri);
        } else {
            // insertImage returns null on failure, and copyFileToUri then opens no output and
            // copies nothing.
            Uri uri = MediaStoreUtil.insertImage(context, "bingogame");
            MediaStoreUtil.copyFileToUri(context, srcFile.getAbsolutePath(), uri);
        }
    }

    /**
     * 同步设备码图片到公共目录
     */
    public static void syncDeviceCodeImage(Context context, String url) {
        LogUtil.d("sync device code image ext to public");
        try {

            // A null external files directory throws here, and the empty catch swallows it, so
            // nothing is saved or published.
            String extFile = context.getExternalFilesDir("bingo_game").getAbsolutePath() + File.separator + "bingogame.jpg";
            File srcFile = new File(extFile);
            FileUtil.saveToFile(context, srcFile, url);
            // Below Q the image stays only in app-specific storage.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                publishImage(context, srcFile);
            }
        } catch (Exception e) {

        }
    }


    /**
     * 查询APP保存的以Device开头的jpg图片
     */
    public static Uri findDeviceImageUri(Context context) {
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            Uri externalUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String[] projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.OWNER_PACKAGE_NAME, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
            String selection = "mime_type =? AND owner_package_name =?";
            String[] selectionArgs = new String[]{"image/jpeg", context.getPackageName()};

            Cursor cursor = MediaStoreUtil.queryMedia(context, externalUri, selection, projection, selectionArgs);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                    // The loop has no break and the query has no sort order, so when several names
                    // match, the last row the provider returns wins.
                    if (displayName.startsWith("Device")) {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                        uri = Uri.parse(externalUri + File.separator + id);
                    }
                }
            }
            // The cursor is closed after the loop on every path, because closeCursor accepts null.
            MediaStoreUtil.closeCursor(cursor);
        }

        return uri;
    }

}
