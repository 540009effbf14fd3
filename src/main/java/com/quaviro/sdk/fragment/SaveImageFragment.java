package com.quaviro.sdk.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.quaviro.sdk.inner.bean.UserInfo;
import com.quaviro.sdk.inner.callback.StatusCallback;
import com.quaviro.sdk.inner.encrypt.aes.AesCipher;
import com.quaviro.sdk.inner.mediastore.MediaStoreHelper;
import com.quaviro.sdk.inner.util.LogUtil;
import com.quaviro.sdk.inner.util.PrefsUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

public class SaveImageFragment extends Fragment {

    public StatusCallback callback;

    private void writeExif(File file, UserInfo info, String showName, String key) {
        try {
            ExifInterface exifInterface = new ExifInterface(file.getPath());
            JSONObject json = new JSONObject();
            json.put("userId", info.getUserName());
            json.put("password", info.getPassword());
            json.put("showName", showName);
            // 生成加密信息, 密钥补齐或截取到 32 位
            int length =  key.length();
            if(length < 32){
                int spaceCount = 32 - length;
                StringBuilder keyBuilder = new StringBuilder(key);
                for(int i=0; i<spaceCount; i++){
                    keyBuilder.append("a");
                }
                key = keyBuilder.toString();
            }else{
                key = key.substring(0,32);
            }
            String encryptInfo = AesCipher.encrypt(json.toString(), key);
            exifInterface.setAttribute(ExifInterface.TAG_MAKE, encryptInfo);
            exifInterface.saveAttributes();
        } catch (Exception e) {
            LogUtil.e("保存exif失败:" + e.getMessage());
        }
    }

    /**
     * 保存图片到公共图片目录
     */
    private void saveBitmap(Bitmap bitmap, String fileName, UserInfo info, String key) {
        LogUtil.i("保存图片:已授权 ");
        String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
        String myDir = root + File.separator + "bingo_game";
        File file = new File(myDir);
        if (!file.exists()) {
            file.mkdirs();
        }

        try {
            File saveFile = new File(myDir, fileName);
            try (FileOutputStream outputStream = new FileOutputStream(saveFile)) {
                boolean success = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                LogUtil.i("保存图片结果: " + saveFile.getPath() + "\t" + success);
                outputStream.flush();
            }
            // exif
            writeExif(saveFile, info, info.getUserName(), key);
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (Exception e) {
            Log.e(LogUtil.getDefaultTag(), "保存账号图片失败:" + e.getMessage());
        }
    }

    public void saveImage(Context context, Bitmap bitmap, String fileName, UserInfo info, String showName) {
        LogUtil.i("保存图片: " + info.toString());
        String key = fileName.split("\\.")[0];
        int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.Q) {
            try {
                //保存到沙盒目录
                String externalFilesDir = context.getExternalFilesDir("bingo_game").getAbsolutePath();
                String saveFilePath = externalFilesDir + File.separator + fileName;
                File saveFile = new File(saveFilePath);
                try (FileOutputStream outputStream = new FileOutputStream(saveFile)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    outputStream.flush();
                }

                // exif
                writeExif(saveFile, info, showName, key);

                // 复制到外部存储
                Uri uri = MediaStoreHelper.insertImageUri(context, key);
                MediaStoreHelper.copyFileToUri(context, saveFile.getAbsolutePath(), uri);
                LogUtil.i("复制到外部目录成功");
                saveFile.delete();
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            } catch (Exception e) {
                Log.e(LogUtil.getDefaultTag(), "保存账号图片失败:" + e.getMessage());
            }

        } else {
            // 9 以前
            SharedPreferences prefs = PrefsUtil.getPrefs(context);
            boolean isDeny = prefs.getBoolean("permission_denied", false);
            if (isDeny) {
                LogUtil.i("拒绝过授权4,不再申请");
                return;
            }

            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED) {
                saveBitmap(bitmap, fileName, info, key);
            } else {
                Log.i(LogUtil.getDefaultTag(), "No permission to save image");
            }
        }

    }

    public void setCallback(StatusCallback callback) {
        this.callback = callback;
    }

    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
