/*
 * Writes a bitmap to external storage as a full-quality JPEG and stores the user's name, password
 * and a display name as AES-encrypted JSON in the image's Exif Make tag. saveBitmap picks the path
 * by SDK level. On Android 10 and later it writes into the app's external files folder, tags the
 * file, copies it into the media store under the base name, then deletes the local copy. Earlier
 * versions write straight into Pictures/bingo_game. In both paths an exception from the save is
 * logged rather than thrown, and the bitmap is then left unrecycled.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.quaviro.sdk.inner.encrypt.aes.AesCipher;
import com.quaviro.sdk.inner.bean.UserInfo;

import app.media.MediaStoreUtil;
import callback.StatusCallback;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

/**
 * 保存账号图片，并将加密后的用户信息写入图片的 Exif 信息中
 */
public class SaveImageFragment extends Fragment {

    public StatusCallback callback;

    public void setCallback(StatusCallback callback) {
        this.callback = callback;
    }

    /**
     * 将图片以 JPEG 格式保存在外部存储中
     *
     * @param context  上下文
     * @param bitmap   要保存的图片
     * @param fileName 保存的图片文件名，第一个 "." 之前的部分用作加密密钥和媒体库中的名称
     * @param userInfo Exif 信息中将加密该来源的用户信息数据
     * @param showName Exif 信息中将加密该显示名称（仅 Android 10 及以上使用）
     */
    public void saveBitmap(Context context, Bitmap bitmap, String fileName, UserInfo userInfo, String showName) {
        // The part before the first dot is both the media store name and the encryption key
        // source, so "card.v1.jpg" gives "card".
        String baseName = fileName.split("\\.")[0];
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // 先保存到应用专属目录，再复制到媒体库
            try {
                String filePath = context.getExternalFilesDir("bingo_game").getAbsolutePath() + File.separator + fileName;
                File file = new File(filePath);
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                }

                addFileDescription(file, userInfo, showName, baseName);

                Uri destination = MediaStoreUtil.insertImage(context, baseName);
                String newFilePath = file.getAbsolutePath();
                MediaStoreUtil.copyFileToUri(context, newFilePath, destination);
                // Reached only after the copy into the media store returns; an earlier exception
                // leaves the app-folder file in place.
                file.delete();
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }

            } catch (Exception e) {
                Log.e("bingosdk", "保存账号图片失败");
                e.printStackTrace();
            }
        } else {
            String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
            String myDir = root + File.separator + "bingo_game";
            File dir = new File(myDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            try {
                File imageFile = new File(myDir, fileName);
                try (FileOutputStream fos = new FileOutputStream(imageFile)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                }

                // Below Android 10 the showName argument is ignored and the user name is encrypted
                // as the display name instead.
                addFileDescription(imageFile, userInfo, userInfo.getUserName(), baseName);

                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }

            } catch (Exception e) {
                Log.e("bingosdk", "保存账号图片失败");
                e.printStackTrace();
            }
        }

    }

    /**
     * Every exception is caught here, so saveBitmap still copies and recycles even when the Exif
     * write fails.
     */
    private void addFileDescription(File file, UserInfo userInfo, String showName, String baseName) {
        ExifInterface exif = null;
        try {
            //exif:Exchangeable image file format
            exif = new ExifInterface(file.getPath());

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", userInfo.getUserName());
            jsonObject.put("password", userInfo.getPassword());
            jsonObject.put("showName", showName);
            // 密钥补齐或截取为 32 位
            String secretKey = baseName;
            int descLen = secretKey.length();
            // The key is always 32 characters: "card" (4 characters) gets 28 "a" characters
            // appended, while names of 32 or more are cut to their first 32.
            if (descLen < 32) {
                StringBuilder sb = new StringBuilder(secretKey);
                int dif = 32 - descLen;
                for (int i = 0; i < dif; i++) {
                    sb.append("a");
                }
                secretKey = sb.toString();
            } else {
                secretKey = secretKey.substring(0, 32);
            }
            // The ciphertext replaces the Make tag; nothing reaches the file until saveAttributes
            // rewrites it below.
            String desc = AesCipher.encrypt(jsonObject.toString(), secretKey);
            exif.setAttribute(ExifInterface.TAG_MAKE, desc);

            exif.saveAttributes();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
