/*
 * Declares the calls a host forwards to an SDK implementation. These cover activity lifecycle and
 * result callbacks, initialization with a result callback, recharge, role events, exit with a
 * callback, and intent handling. The interface itself enforces no call order.
 */
package app.task;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.quaviro.sdk.bean.InitOptions;
import com.quaviro.sdk.bean.RechargeOptions;
import com.quaviro.sdk.bean.RoleEventOptions;
import com.quaviro.sdk.callback.BingoExitCallBack;
import com.quaviro.sdk.callback.BingoSDKCallBack;

/**
 * sdk生命周期调用
 */
public interface SdkLifecycle {

    void attachActivity(Activity activity);

    void attachApplication(Application application);

    void attachContext(Context context);

    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onRestart(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Activity activity);

    void onBackPressed(Activity activity);

    void onWindowFocusChanged(Activity activity);

    /**
     * Parameters mirror those of Activity.onActivityResult, plus the activity that received the
     * result.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /**
     * Unlike the other lifecycle callbacks, this one receives no activity.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void initSdk(Activity activity, InitOptions options, BingoSDKCallBack callback);

    void handleEventCode(int code);

    void recharge(Activity activity, RechargeOptions options);

    void submitRoleEvent(Activity activity, int event, RoleEventOptions options);

    void exitSdk(Activity activity, BingoExitCallBack callBack);

    /**
     * Receives the intent explicitly, whereas onNewIntent receives only the activity.
     */
    void handleIntent(Activity activity,Intent intent);

    boolean isInitialized();
}
