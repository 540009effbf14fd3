/*
 * Shows a full-screen splash layout, waits two seconds, then fetches a privacy policy and decides
 * whether a consent dialog must be shown before moving on to the app's main screen. Two preference
 * keys, the last seen policy version and an accepted flag, carry consent across launches. A null
 * policy, a failed or erroring fetch, a policy already accepted, or acceptance in the dialog all
 * end in launchMainActivity; any other dialog outcome ends the process.
 */
package com.quaviro.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.quaviro.sdk.inner.bean.Privacy;
import com.quaviro.sdk.inner.callback.ResultCallback;
import com.quaviro.sdk.inner.util.LogUtil;
import com.quaviro.sdk.inner.util.PrefsUtil;
import com.quaviro.sdk.inner.util.DialogManager;
import com.quaviro.sdk.inner.util.PermissionHelper;
import com.quaviro.sdk.inner.util.ResourceManager;
import com.quaviro.sdk.web.ApiUrls;
import com.quaviro.sdk.web.JsonCallback;
import com.quaviro.sdk.web.WebRequest;

public class BingoSplashActivity extends AppCompatActivity {

    private final PermissionHelper permissionHelper = new PermissionHelper();
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Both preference reads default to 0, so on a first run a policy with version 1 takes the
     * reset branch and shows the dialog. With saved version 3 and policy version 3, an accepted
     * flag of 1 launches at once, while 0 shows the dialog again.
     */
    private void checkPrivacyPolicy(Activity activity) {
        WebRequest.request(activity, ApiUrls.PRIVACY_URL, new JsonCallback<Privacy>(Privacy.class) {
            @Override
            public void onSuccess(int code, Privacy privacy) {
                if (null == privacy) {
                    launchMainActivity();
                    return;
                }
                LogUtil.i("隐私协议内容: "+privacy);
                int savedVersion = PrefsUtil.getPrefs(activity).getInt("privacy_version", 0);
                boolean notAccepted = PrefsUtil.getPrefs(activity).getInt("privacy_shown", 0) == 0;
                // A newer policy version resets the accepted state; otherwise skip once accepted
                if (privacy.getVersion() > savedVersion) {
                    PrefsUtil.getEditor(activity).putInt("privacy_shown",0).putInt("privacy_version",privacy.getVersion()).apply();
                } else if (!notAccepted) {
                    launchMainActivity();
                    return;
                }
                DialogManager.getInstance().showPrivacyDialog(activity, privacy, new ResultCallback() {
                    @Override
                    public void onFailure(int type, String msg) {
                        // The dialog reports its outcome through onFailure: type 0 records
                        // acceptance so later launches with the same version skip the dialog, and
                        // any other type kills the app's own process.
                        if (0 == type) {
                            PrefsUtil.getEditor(activity).putInt("privacy_shown", 1).apply();
                            launchMainActivity();
                        } else {
                            Process.killProcess(Process.myPid());
                        }
                    }
                });
            }
            @Override
            public void onFailure(int code, String message) {
                LogUtil.e("获取隐私协议失败: " + message);
                launchMainActivity();
            }

            @Override
            public void onError(int code, String message) {
                LogUtil.e("获取隐私协议错误:" + message);
                launchMainActivity();
            }
        });


    }

    private void launchMainActivity() {
        Intent intent = new Intent();
        // The next screen is found by an implicit action built from the package name, so the host
        // app must declare an activity with that action; finish keeps the splash out of the back
        // stack.
        intent.setAction(getPackageName() + ".launcher");
        startActivity(intent);
        finish();
    }

    private void hideSystemBars() {
        // Android 11 and later hide both status and navigation bars and let a swipe reveal them
        // briefly; older versions only get the fullscreen window flag, which hides the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController controller = getWindow().getInsetsController();
            if (null != controller) {
                controller.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceManager.getLayout(this, "activity_bingo_splash"));
        hideSystemBars();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkPrivacyPolicy(BingoSplashActivity.this);
            }
        }, 2000);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending delayed check so it cannot run after the activity is destroyed within
        // the first two seconds.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

}
