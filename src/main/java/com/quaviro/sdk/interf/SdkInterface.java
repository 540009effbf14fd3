/*
 * Single contract that platform implementations of the SDK follow: initialisation with a callback,
 * automatic login, payment for an order, login state, hooks for application creation and activity
 * resume, pause and stop, and role events, plus access to the DataLogger for analytics and the
 * ReferReader for integration settings.
 */
package com.quaviro.sdk.interf;

import android.app.Activity;
import android.app.Application;

import com.quaviro.sdk.bean.InitOptions;
import com.quaviro.sdk.bean.RechargeOptions;
import com.quaviro.sdk.bean.RoleEventOptions;
import com.quaviro.sdk.callback.BingoSDKCallBack;
import com.quaviro.sdk.inner.bean.PayOrder;

/**
 * @描述 Sdk统一接口定义
 */
public interface SdkInterface {

    /**
     * sdk入口初始化
     * @param activity 必须是activity
     */
    void init(Activity activity, InitOptions options, BingoSDKCallBack callBack);

    /**
     * 检测登录状态
     * @param activity 当前Activity
     */
    void autoLogin(Activity activity);

    /**
     * 支付
     * @param activity 当前Activity
     */
    void pay(Activity activity, RechargeOptions options, PayOrder payOrder);

    DataLogger getDataLogger();

    ReferReader getReferReader();

    boolean isLogin();

    void onApplicationCreate(final Application application);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onRoleEvent(Activity activity, int eventType, RoleEventOptions options);

}
