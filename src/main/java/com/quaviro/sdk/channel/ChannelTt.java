/*
 * Channel adapter for SdkInterface that only does analytics reporting. Lifecycle resume and pause,
 * init, and role events go to ToutiaoReport, directly or through the shared ChannelDataLogger.
 * That logger and a ChannelReferReader are created once per instance and returned by the getters.
 * Pay, login and auto-login show a "not supported" toast instead of acting, and isLogin is always
 * false. init must run before the other calls, because ToutiaoReport drops every report until it
 * has been initialized.
 */
package com.quaviro.sdk.channel;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.quaviro.sdk.bean.InitOptions;
import com.quaviro.sdk.bean.RechargeOptions;
import com.quaviro.sdk.bean.RoleEventOptions;
import com.quaviro.sdk.bean.RoleEventType;
import com.quaviro.sdk.callback.BingoExitCallBack;
import com.quaviro.sdk.callback.BingoSDKCallBack;
import com.quaviro.sdk.inner.bean.PayOrder;
import com.quaviro.sdk.inner.util.ResourceManager;
import com.quaviro.sdk.inner.util.ToastUtil;
import com.quaviro.sdk.interf.SdkInterface;

public class ChannelTt implements SdkInterface {

    private final ChannelDataLogger dataLogger = new ChannelDataLogger();
    private final ChannelReferReader referReader = new ChannelReferReader();

    @Override
    public ChannelDataLogger getDataLogger() {
        return dataLogger;
    }

    @Override
    public ChannelReferReader getReferReader() {
        return referReader;
    }

    @Override
    public boolean isLogin() {
        // The channel never holds a login session, so this always reports logged out.
        return false;
    }

    @Override
    public void onApplicationCreate(Application application) {

    }

    @Override
    public void init(Activity activity, InitOptions options, BingoSDKCallBack callBack) {
        // Only sets up reporting. init returns quietly when no app id is configured or the
        // reporting library is missing.
        ToutiaoReport.init(activity);
    }

    @Override
    public void onResume(Activity activity) {
        // Resume and pause go to AppLog's session tracking, which is skipped while reporting is
        // disabled or uninitialized.
        ToutiaoReport.reportResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        ToutiaoReport.reportPause(activity);
    }

    @Override
    public void onRoleEvent(Activity activity, int eventType, final RoleEventOptions options) {
        // Event types other than create, upgrade and login fall through the switch and are not
        // reported.
        switch (eventType) {
            case RoleEventType.ROLE_CREATE: {
                getDataLogger().reportRoleCreate(options);
                break;
            }
            case RoleEventType.ROLE_UPGRADE: {
                // An upgrade may also send a pending role-created report before the level report;
                // see ChannelDataLogger.reportRoleLevelUpdate.
                getDataLogger().reportRoleLevelUpdate(options);
                break;
            }
            case RoleEventType.ROLE_LOGIN: {
                getDataLogger().reportRoleCustom(options);
                break;
            }
        }
    }


    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onStart(Activity activity) {

    }

    public void onRestart(Activity activity) {
    }

    public void onCreate(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    @Override
    public void pay(Activity activity, RechargeOptions rechargeOptions, PayOrder order) {
        // No order is placed. The user only sees a toast whose text is the string resource named
        // "bingo_sdk_channel_pay_not_support".
        ToastUtil.showShortToast(activity, ResourceManager.getStringContent(activity, "bingo_sdk_channel_pay_not_support"));
    }

    public void login(Activity activity) {
        ToastUtil.showShortToast(activity, ResourceManager.getStringContent(activity, "bingo_sdk_channel_login_not_support"));
    }

    @Override
    public void autoLogin(Activity activity) {
        // Auto-login shows the same "not supported" toast as login, and no login callback follows.
        ToastUtil.showShortToast(activity, ResourceManager.getStringContent(activity, "bingo_sdk_channel_login_not_support"));
    }

    public void logout(Activity activity) {

    }

    public void changeAccount(Activity activity) {

    }

    public void onExit(Activity activity, BingoExitCallBack exitCallBack) {

    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
