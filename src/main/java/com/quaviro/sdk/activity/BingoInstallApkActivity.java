/*
 * Installs an APK whose Uri and MIME type arrive as "uri" and "contentType" intent extras.
 * onCreate reads both extras and calls checkAndInstall. On Android O and up without install
 * permission, a dialog sends the user to the unknown-sources settings with request code 1202, and
 * onActivityResult runs the check again, so a refusal brings the dialog back. Once the check
 * passes, startInstall launches the installer and the activity finishes.
 */
package com.quaviro.sdk.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.quaviro.sdk.inner.mediastore.MediaStoreHelper;
import com.quaviro.sdk.inner.util.LogUtil;
import com.quaviro.sdk.inner.util.ToastUtil;

import java.io.File;

public class BingoInstallApkActivity extends AppCompatActivity {

    private AlertDialog installDialog;
    private Uri uri;
    private String contentType;
    /**
     * Resolves the file path through MediaStoreHelper. From Android N on it shares the file
     * through FileProvider with the authority "<package>.BingoFileProvider", for example
     * "app.id.BingoFileProvider", and grants read access. Below N it uses a plain file Uri. Any
     * exception makes it return null.
     */
    private Intent buildInstallIntent(Uri downloadUri, String type) {
        //获取apk文件的真实路径
        String realFilePathFromUri = MediaStoreHelper.getFilePath(BingoInstallApkActivity.this, downloadUri);
        LogUtil.i("真实路径: " + realFilePathFromUri);
        try {
            File file = new File(realFilePathFromUri);
            String authority = getApplicationContext().getPackageName() + ".BingoFileProvider";
            Uri contentUri = Uri.fromFile(file);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                contentUri = FileProvider.getUriForFile(getApplicationContext(), authority, file);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.setDataAndType(contentUri, type);
            return intent;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Finishes the activity in every case; a null intent only gets a log line and a toast.
     */
    private void startInstall(Uri downloadUri, String type) {
        Intent installIntent = buildInstallIntent(downloadUri, type);
        if (installIntent == null) {
            LogUtil.i("安装intent为空");
            ToastUtil.showShortToast(this, "安装出错");
        }else {
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(installIntent);
        }
        finish();
    }

    /**
     * "授权" opens this app's unknown-sources settings page and waits for the result; "取消" finishes
     * the activity without installing.
     */
    private void showInstallPermissionDialog() {
        installDialog = new AlertDialog.Builder(BingoInstallApkActivity.this)
                .setMessage("安装应用需要打开未知来源应用安装权限,请到设置中开启")
                .setPositiveButton("授权", new DialogInterface.OnClickListener() {
                    @RequiresApi(api = Build.VERSION_CODES.O)
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Uri packageUri = Uri.parse("package:" + getPackageName());
                        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
                        startActivityForResult(intent, 1202);//这里设置请求码为1202
                        installDialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).create();
        installDialog.show();
    }

    private void checkAndInstall() {
        LogUtil.i("开始安装...");
        // Below API 26 no per-app permission exists, so the install starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !getPackageManager().canRequestPackageInstalls()) {
            //如果没有安装apk的权限,则请求
            LogUtil.i("没有安装权限");
            showInstallPermissionDialog();
        } else {
            //如果有,则直接安装
            startInstall(uri, contentType);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i("onActivityResult: " + requestCode + "\t" + resultCode);
        // 1202 is the request code used when opening the settings page, so only that return
        // triggers the check again.
        if (requestCode == 1202) {
            checkAndInstall();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception while reading the extras or during the first check finishes the activity.
        try {
            //apk所在路径Uri
            uri = Uri.parse(getIntent().getStringExtra("uri"));
            //apk文件的mimetype/contentype
            contentType = getIntent().getStringExtra("contentType");
            if (uri == null) {
                finish();
            }
            checkAndInstall();
        } catch (Exception e) {
            finish();
        }
    }
}
