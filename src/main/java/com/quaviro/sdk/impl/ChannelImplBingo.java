/*
 * Runs the SDK's account session and in-game overlay: login (silent with a stored token or
 * decrypted password, or through the login screen), logout, account change, payment launch, the
 * exit dialog and role-event logging. A successful login sets loggedIn, tells the game's
 * BingoSDKCallBack, starts the heartbeat and unread-message workers and queues delayed tasks on
 * the main-thread handler (real-name and bind-phone checks, floating window, game events,
 * vouchers). Each logout path clears that handler's queue, stops both workers and detaches all
 * floating views. Floating views are kept per activity in floatingViews and follow the host's
 * lifecycle: plain activities use onResume/onPause directly, while AppCompatActivity hosts are
 * followed through their Lifecycle. init stores the callback and options that
 * restoreFloatingPosition and the login results read.
 */
package com.quaviro.sdk.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.quaviro.sdk.BingoSdkCore;
import com.quaviro.sdk.activity.BingoChangeAccountActivity;
import com.quaviro.sdk.activity.BingoGameEventActivity;
import com.quaviro.sdk.activity.BingoLoginActivity;
import com.quaviro.sdk.activity.BingoSideActivity;
import com.quaviro.sdk.activity.BingoWebPayActivity;
import com.quaviro.sdk.bean.InitOptions;
import com.quaviro.sdk.bean.RechargeOptions;
import com.quaviro.sdk.bean.RoleEventOptions;
import com.quaviro.sdk.bean.RoleEventType;
import com.quaviro.sdk.callback.BingoExitCallBack;
import com.quaviro.sdk.callback.BingoSDKCallBack;
import com.quaviro.sdk.inner.bean.Account;
import com.quaviro.sdk.inner.bean.EmptyBean;
import com.quaviro.sdk.inner.bean.FloatWindow;
import com.quaviro.sdk.inner.bean.Game;
import com.quaviro.sdk.inner.bean.GameEvent;
import com.quaviro.sdk.inner.bean.PayOrder;
import com.quaviro.sdk.inner.bean.UserInfo;
import com.quaviro.sdk.inner.bean.ValidInfo;
import com.quaviro.sdk.inner.callback.ResultCallback;
import com.quaviro.sdk.inner.callback.UserInfoCallback;
import com.quaviro.sdk.inner.session.SessionManager;
import com.quaviro.sdk.inner.util.AccountUtil;
import com.quaviro.sdk.inner.util.BaseParamsUtil;
import com.quaviro.sdk.inner.util.DateUtil;
import com.quaviro.sdk.inner.util.DeviceUtil;
import com.quaviro.sdk.inner.util.LogUtil;
import com.quaviro.sdk.inner.util.PrefsUtil;
import com.quaviro.sdk.inner.util.ResourceManager;
import com.quaviro.sdk.components.utils.StringUtil;
import com.quaviro.sdk.inner.util.ToastUtil;
import com.quaviro.sdk.inner.util.SdkUtils;
import com.quaviro.sdk.inner.util.DialogManager;
import com.quaviro.sdk.interf.ConfigReferReader;
import com.quaviro.sdk.interf.OnFloatClickListener;
import com.quaviro.sdk.interf.ReferReader;
import com.quaviro.sdk.interf.SdkInterface;
import com.quaviro.sdk.log.EventLog;
import com.quaviro.sdk.view.BaseDialog;
import com.quaviro.sdk.view.DefaultCloseActionHandler;
import com.quaviro.sdk.view.FloatingView;
import com.quaviro.sdk.view.FloatingViewState;
import com.quaviro.sdk.web.AccountVerifyHelper;
import com.quaviro.sdk.web.ApiUrls;
import com.quaviro.sdk.web.JsonCallback;
import com.quaviro.sdk.web.WebRequest;
import com.quaviro.sdk.worker.OnlineHeartbeatWorker;
import com.quaviro.sdk.worker.UnreadMsgSyncWorker;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the channel implementation and a lifecycle observer; the observer role is used only
 * for AppCompatActivity hosts, which onResume(Activity) registers and onPause(LifecycleOwner)
 * unregisters.
 */
public class ChannelImplBingo implements SdkInterface, DefaultLifecycleObserver {
    /**
     * Time of the last accepted launchLoginActivity call; a request within 200 ms of it is
     * dropped.
     */
    private long lastLoginTime = 0;
    /**
     * Listener set in init; login, logout, account change and payment results reach the game
     * through it.
     */
    private BingoSDKCallBack sdkCallBack;
    /**
     * Main-thread handler that holds every delayed task here (real-name check, floating window,
     * vouchers, exit release); logout, changeAccount, forceLogout and onDestroy empty it with
     * removeCallbacksAndMessages(null).
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Read by isLogin; set only when the server login, the login screen or the change-account
     * screen reports success, and cleared on every logout and failed login.
     */
    private boolean loggedIn;
    private BaseDialog currentDialog;
    private final RoleEventReporter roleEventReporter = new RoleEventReporter();
    private final ConfigReferReader referReader = new ConfigReferReader();
    /**
     * Maps each activity to its attached FloatingView; showFloat adds an entry only when none
     * exists, so an activity has at most one view, and hideFloat detaches and removes it.
     */
    private final Map floatingViews = new HashMap<>();  //key activity value floatWindow view
    /**
     * Options stored by init; restoreFloatingPosition reads the default floating location from
     * them.
     */
    private InitOptions initOptions;

    public void onCreate(Activity activity) {

    }

    @Override
    public RoleEventReporter getDataLogger() {
        return roleEventReporter;
    }

    @Override
    public ReferReader getReferReader() {
        return referReader;
    }

    /**
     * The callback and options are stored first because restoreFloatingPosition reads initOptions;
     * then the launch event is logged and the float position and one-key login availability are
     * set up.
     */
    @Override
    public void init(Activity activity, InitOptions options, BingoSDKCallBack callBack) {
        sdkCallBack = callBack;
        initOptions = options;
        getDataLogger().logLaunch();

        restoreFloatingPosition(activity);
        checkOneKeyLogin(activity);
    }

    /**
     * Seeds the shared FloatingViewState from the saved floating_x and floating_y prefs, using the
     * init default location on each axis that has no saved value.
     */
    private void restoreFloatingPosition(Activity activity) {
        int[] defaultFloatingLocation = initOptions.getDefaultFloatingLocation();
        FloatingViewState state = SessionManager.getInstance().getFloatingViewState();

        int screenWidth = DeviceUtil.getScreenWidth(activity);
        int screenHeight = DeviceUtil.getScreenHeight(activity);

        int floatX = PrefsUtil.getPrefs(activity).getInt("floating_x", defaultFloatingLocation[0]);
        int floatY = PrefsUtil.getPrefs(activity).getInt("floating_y", defaultFloatingLocation[1]);

        // After the clamp call, a coordinate still below zero falls back to the centre of that
        // axis, e.g. x = 540 on a 1080-pixel-wide screen.
        floatX = SdkUtils.clamp(floatX, -1, screenWidth);
        floatY = SdkUtils.clamp(floatY, -1, screenHeight);
        if (floatX < 0) floatX = screenWidth / 2;
        if (floatY < 0) floatY = screenHeight / 2;
        state.setX(floatX);
        state.setY(floatY);
    }

    @Override
    public boolean isLogin() {
        return loggedIn;
    }

    /**
     * No stored account opens the login screen; a token still in date is sent as is; an expired
     * token needs the stored P_key and password, and without both the login screen opens instead.
     */
    public void login(Activity activity) {

        Account account = AccountUtil.getCurrentAccount(activity);
        if (account == null) {
            launchLoginActivity(activity);
            return;
        }
        long validExpireTimeMillis = account.getTokenExpired();
        // Expiry is exclusive: with getTokenExpired() = 1000 and now = 1000 the token is still
        // used, at 1001 it is not.
        boolean tokenExpired = System.currentTimeMillis() > validExpireTimeMillis;
        boolean useToken = !tokenExpired;
        if (tokenExpired) { //token过期了,需要检测userName/password 登录
            if (TextUtils.isEmpty(account.getP_key()) || TextUtils.isEmpty(account.getPassword())) {
                launchLoginActivity(activity);
                return;
            }
        }
        silentLogin(activity, account, useToken);

        // The silentLogin event is logged whenever silentLogin was reached, even if that call
        // returned at once because a login was already running; a failed put only drops userId.
        JSONObject params = BaseParamsUtil.getBaseParams(activity);
        try {
            params.put("userId", account.getUid());
        } catch (Exception ignored) {

        }
        EventLog.newInstance().log(activity, "silentLogin", params);
    }

    /**
     * Same choice as login, except that a missing account does nothing instead of opening the
     * login screen, and no silentLogin event is logged.
     */
    @Override
    public void autoLogin(Activity activity) {
        Account account = AccountUtil.getCurrentAccount(activity);
        if (account == null) {
            return;
        }
        long validExpireTimeMillis = account.getTokenExpired();
        boolean tokenExpired = System.currentTimeMillis() > validExpireTimeMillis;
        boolean useToken = !tokenExpired;
        if (tokenExpired) { //token过期了,需要检测userName/password 登录
            if (TextUtils.isEmpty(account.getP_key()) || TextUtils.isEmpty(account.getPassword())) {
                launchLoginActivity(activity);
                return;
            }
        }
        silentLogin(activity, account, useToken);
    }

    /**
     * Local state is cleared only in the success branch, so on failure or error the user stays
     * logged in and just sees a toast.
     */
    public void logout(Activity activity) {
        if (!isLogin()) {
            return;
        }
        BaseDialog loadingDialog = DialogManager.getInstance().showLoadingDialog(activity, "正在退出登录");
        WebRequest.requestWithActivity(activity, ApiUrls.LOGOUT, new JsonCallback(EmptyBean.class) {
            public void onSuccess(int code, EmptyBean bean) {
                notifySession(ApiUrls.LOGOUT, null, bean);
                // Clears the stored user, stops both workers and resets the retry count and
                // voucher state in SessionManager so the next login starts fresh.
                AccountUtil.clearCurrentUser(activity);
                OnlineHeartbeatWorker.getInstance().stop();
                UnreadMsgSyncWorker.getInstance().cancel();
                SessionManager.getInstance().setRetryCount(0);
                SessionManager.getInstance().setVoucherShown(false);
                SessionManager.getInstance().setVouchers(null);// 注销时清理

                List floatWindows = SessionManager.getInstance().getFloatWindows();
                if (floatWindows != null) {    //清理未读消息
                    // Sets every float window's unread count to zero; the loop body is empty
                    // because the reset runs in the update clause.
                    for (Iterator iterator = floatWindows.iterator(); iterator.hasNext(); ((FloatWindow) iterator.next()).setUnreadMsgCount(0)) {

                    }
                }
                // Drops delayed tasks from the login so they cannot fire for the logged-out account.
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
                // loggedIn is cleared before destroyFloat and onLogout, so a showFloat call made
                // from the game's onLogout returns without attaching a view.
                loggedIn = false;
                loadingDialog.dismiss();
                destroyFloat();
                if (sdkCallBack != null) {
                    sdkCallBack.onLogout();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                notifySession(ApiUrls.LOGOUT, null, msg);
                loadingDialog.dismiss();
                ToastUtil.showShortToast(activity, "注销失败:" + msg);
            }

            @Override
            public void onResponse(int code, Object result) {
                // Forwards to onSuccess with the result cast to EmptyBean, the class given to this
                // JsonCallback.
                onSuccess(code, (EmptyBean) result);
            }

            @Override
            public void onError(int code, String msg) {
                loadingDialog.dismiss();
                notifySession(ApiUrls.LOGOUT, null, msg);
                ToastUtil.showShortToast(activity, "注销失败:" + msg);
            }
        });
    }

    /**
     * Detaches every floating view, drops all delayed handler tasks (including an exit release
     * still pending from onExit) and asks DialogManager to dismiss its dialogs.
     */
    public void onDestroy(Activity activity) {
        destroyFloat();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        DialogManager.getInstance().dismissAll();
    }


    /**
     * Passes an API result or error message to SessionManager's debug hook; every caller here
     * passes null params.
     */
    private void notifySession(String api, JSONObject params, Object result) {
        SessionManager.getInstance().notifyDebugResult(api, params, result);
    }

    /**
     * Logs out on the server and then opens the change-account screen. The SDK is disabled while
     * the request runs; its earlier state is kept in sdkEnabled and put back only on failure or
     * error.
     */
    public void changeAccount(Activity activity) {
        if (!isLogin()) {
            return;
        }
        final boolean sdkEnabled = SessionManager.getInstance().isSdkEnabled();
        SessionManager.getInstance().setSdkEnabled(false);
        BaseDialog loadingDialog = DialogManager.getInstance().showLoadingDialog(activity, "正在注销");
        WebRequest.requestWithActivity(activity, ApiUrls.LOGOUT, new JsonCallback(EmptyBean.class) {
            public void onSuccess(int code, EmptyBean bean) {
                notifySession(ApiUrls.LOGOUT, null, bean);
                // userId is read before clearCurrentUser below, so both the logout and
                // changeAccount events carry the old account; a missing account is logged as
                // be-null.
                JSONObject params = BaseParamsUtil.getBaseParams(activity);
                Account account = AccountUtil.getCurrentAccount(activity);
                try {
                    params.put("userId", account==null?"be-null":account.getUid());
                } catch (JSONException ignored) {

                }
                EventLog.newInstance().log(activity, "logout", params);
                AccountUtil.clearCurrentUser(activity);
                // Re-arms the bind and real-name prompts for whichever account logs in next.
                BingoSdkCore.getInstance().setShowBind(true);
                BingoSdkCore.getInstance().setShowRealName(true);
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
                OnlineHeartbeatWorker.getInstance().stop();
                UnreadMsgSyncWorker.getInstance().cancel();
                loggedIn = false;
                loadingDialog.dismiss();
                destroyFloat();
                // The SDK stays disabled after a successful change; this method does not enable it
                // again.
                SessionManager.getInstance().setSdkEnabled(false);   //注销完了关闭SDK
                SessionManager.getInstance().setVouchers(null); // 注销时清理
                SessionManager.getInstance().setVoucherShown(false); // 注销时重置代金券弹窗标志
                if (sdkCallBack != null) {
                    sdkCallBack.onLogout();
                }
                EventLog.newInstance().log(activity, "changeAccount", params);
                // The change-account screen opens last, after the game has been told of the
                // logout.
                launchChangeAccountActivity(activity);
            }

            @Override
            public void onFailure(int code, String msg) {
                // The user stays logged in, so the SDK gets its state back.
                SessionManager.getInstance().setSdkEnabled(sdkEnabled);
                loadingDialog.dismiss();
                notifySession(ApiUrls.LOGOUT, null, msg);
                ToastUtil.showShortToast(activity, "注销失败:" + msg);
            }

            @Override
            public void onResponse(int code, Object result) {
                onSuccess(code, (EmptyBean) result);
            }

            @Override
            public void onError(int code, String msg) {
                SessionManager.getInstance().setSdkEnabled(sdkEnabled);
                loadingDialog.dismiss();
                notifySession(ApiUrls.LOGOUT, null, msg);
                ToastUtil.showShortToast(activity, "注销失败:" + msg);
            }
        });

    }

    /**
     * Leaves floatingViews empty once each tracked activity's view is detached.
     */
    public void destroyFloat() {
        // A copy, since hideFloat removes each entry from the map.
        Set<Activity> activitySet = new HashSet<>(floatingViews.keySet());
        for (Activity activity : activitySet) {
            hideFloat(activity);
        }
    }

    /**
     * Clears the session locally without a server request: the same stored-user, handler, worker,
     * loggedIn and float reset as logout's success branch, without its retry-count, voucher and
     * unread resets, plus closing currentDialog.
     */
    public void forceLogout(Context context) {
        AccountUtil.clearCurrentUser(context);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        OnlineHeartbeatWorker.getInstance().stop();
        UnreadMsgSyncWorker.getInstance().cancel();
        loggedIn = false;
        destroyFloat();
        dismissDialog();
        if (sdkCallBack != null) {
            sdkCallBack.onLogout();
        }
    }

    /**
     * An activity with no tracked view only produces a log line, so a second call for the same
     * activity does nothing.
     */
    public void hideFloat(Activity activity) {
        LogUtil.i("hideFloat:\t" + activity);

        FloatingView floatingView = (FloatingView) this.floatingViews.get(activity);
        if (floatingView == null) {
            LogUtil.i("Activity: " + activity + " 没有悬浮窗,忽略");
            return;
        }
        floatingView.detachWindow();
        floatingViews.remove(activity);
    }


    /**
     * A null activity throws IllegalArgumentException; when logged out, with no session Game, with
     * float windows turned off or with a view already present, the call returns without attaching
     * anything.
     */
    public void showFloat(Activity activity) {
        LogUtil.i("showFloat:\t" + activity);
        if (activity == null) {
            throw new IllegalArgumentException("BingoSdkCore#onResume(Activity activity) 参数activity不能为空");
        }
        if (!loggedIn) {
            LogUtil.i("未登录,忽略悬浮窗显示");
            return;
        }

        Game game = SessionManager.getInstance().getGame();
        if (game == null) {
            return;
        }
        if (game.isShowFloatWindows()) {
            FloatingView floatingView = (FloatingView) floatingViews.get(activity);  //当前activity是否已存在浮窗
            if (floatingView == null) {
                floatingView = new FloatingView(activity);

                // A tap opens BingoSideActivity with the bingo_anim_left_in and
                // bingo_anim_right_out transition.
                floatingView.setOnClickListener(new OnFloatClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, BingoSideActivity.class);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(ResourceManager.getAnimation(activity, "bingo_anim_left_in"), ResourceManager.getAnimation(activity, "bingo_anim_right_out"));
                    }
                });
                floatingView.setCloseActionHandler(new DefaultCloseActionHandler(activity, floatingView));

                floatingView.attachWindow(activity);
                // Recording the view is what lets hideFloat, destroyFloat and unreadMsg reach it
                // later.
                floatingViews.put(activity, floatingView);
                return;
            }
            LogUtil.i("当前activity已存在浮窗");
            return;
        }
        LogUtil.i("配置不显示悬浮窗或者浮窗列表为空,忽略");
    }

    @Override
    public void onPause(Activity activity) {
        LogUtil.i("onPause " + activity);

        if (activity instanceof AppCompatActivity) {  //AppCompatActivity 特殊处理
            return;
        }
        hideFloat(activity);
    }


    @Override
    public void onResume(Activity activity) {
        // For AppCompatActivity the float is not shown here; once this object observes the
        // Lifecycle, onResume(LifecycleOwner) calls showFloat, and a newly added observer is
        // brought up to the owner's current state, so an already resumed activity gets that call
        // right away.
        if (activity instanceof AppCompatActivity) {    //AppCompatActivity 特殊处理
            AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
            LogUtil.i("onResume 添加监听: " + activity);
            appCompatActivity.getLifecycle().addObserver(this);
            return;
        }
        this.showFloat(activity);
    }

    @Override
    public void onStart(LifecycleOwner owner) {

    }

    @Override
    public void onCreate(LifecycleOwner owner) {

    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        LogUtil.i("observer onDestroy: " + owner);
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        LogUtil.i("observer onPause: " + owner);
        if (!(owner instanceof AppCompatActivity)) { //拦截非AppCompatActivity
            return;
        }
        owner.getLifecycle().removeObserver(this);
        hideFloat((AppCompatActivity) owner);
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        LogUtil.i("observer onResume: " + owner);
        if (!(owner instanceof AppCompatActivity)) {
            return;
        }
        showFloat((AppCompatActivity) owner);
    }

    @Override
    public void onStop(LifecycleOwner owner) {
    }

    @Override
    public void onStop(Activity activity) {

    }

    public void onRestart(Activity activity) {

    }

    /**
     * Only starts the OAID certificate fetch through AccountVerifyHelper.
     */
    @Override
    public void onApplicationCreate(Application application) {

        AccountVerifyHelper.fetchOaidCertificate(application);
    }

    /**
     * Sends the unread-message update to the floating view of each activity now in floatingViews.
     */
    public void unreadMsg() {
        LogUtil.i("impl unreadMsg");
        Iterator iterator = this.floatingViews.entrySet().iterator();
        while (iterator.hasNext()) {
            ((FloatingView) ((Map.Entry) iterator.next()).getValue()).unreadMsg();
        }
    }

    @Override
    public void onRoleEvent(Activity activity, int type, RoleEventOptions options) {
        switch (type) {
            case RoleEventType.ROLE_CREATE:
                getDataLogger().logCreateRole(options);
                break;
            case RoleEventType.ROLE_UPGRADE:
                getDataLogger().logRoleUpgrade(options);
                break;
            case RoleEventType.ROLE_LOGIN:
                getDataLogger().logEnterGame(options);
                break;
            default:
                LogUtil.e("未知的角色事件类型: " + type);
        }
    }

    @Override
    public void pay(Activity activity, RechargeOptions options, PayOrder payOrder) {

        BingoWebPayActivity.setCallBack(sdkCallBack);
        Intent intent = new Intent(activity, BingoWebPayActivity.class);
        intent.putExtra("url", payOrder.getPayUrl());
        intent.putExtra("data", buildPayParams(activity, payOrder, options).toString());
        activity.startActivity(intent);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogUtil.i("Bingo impl onActivityResult:" + requestCode + "\t" + resultCode + "\t" + data);
    }

    /**
     * Logs showExitDialog with the current userId (be-null without an account) and shows the exit
     * dialog. Confirm logs confirmExit, then 100 ms later releases BingoSdkCore and reports
     * onExit(true); cancel reports onExit(false). With a null exitCallBack both buttons only
     * dismiss and the core is not released.
     */
    public void onExit(Activity activity, BingoExitCallBack exitCallBack) {
        JSONObject eventParams = BaseParamsUtil.getBaseParams(activity);
        EventLog log = EventLog.newInstance();
        try {
            Account account = AccountUtil.getCurrentAccount(activity);
            eventParams.put("userId", account==null?"be-null":account.getUid());
        } catch (Exception ignored) {
        }

        log.log(activity, "showExitDialog", eventParams);
        BaseDialog dialog = DialogManager.getInstance().showExitGameDialog(activity);
        dialog.setOnClickListener(ResourceManager.getId(activity, "btn_exit_confirm"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                EventLog.newInstance().log(activity, "confirmExit", eventParams);
                // The release is posted on the shared handler, so onDestroy or a logout within
                // those 100 ms removes it before it runs.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (exitCallBack != null) {
                            BingoSdkCore.getInstance().release();
                            exitCallBack.onExit(true);
                        }
                    }
                }, 100);
            }
        });
        dialog.setOnClickListener(ResourceManager.getId(activity, "btn_exit_cancel"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (exitCallBack != null) {
                    exitCallBack.onExit(false);
                }
            }
        });
    }


    public void onNewIntent(Activity activity, Intent intent) {

    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * The token field carries SessionManager's login token. If a put fails, the keys
     * added before it are still returned.
     */
    private JSONObject buildPayParams(Context context, PayOrder payorder, RechargeOptions rechargeOptions) {
        String token = SessionManager.getInstance().getLoginToken();
        JSONObject params = new JSONObject();
        try {
            params.put("amount", payorder.getAmount());
            params.put("saleAmount", payorder.getSaleAmount());
            params.put("orderNumber", payorder.getOrderNumber());
            params.put("discount", payorder.getDiscount());
            params.put("discountAmount", payorder.getDiscountAmount());
            params.put("token", token);
            params.put("deviceType", "Android");
            params.put("app_name", DeviceUtil.getAppName(context));
            params.put("package_name", DeviceUtil.getPackageName(context));
            params.put("dunitNumber", rechargeOptions.getRatio());
            params.put("dunit", StringUtil.filterNull(rechargeOptions.getUnitName()));
            params.put("ext", StringUtil.filterNull(rechargeOptions.getExt()));
        } catch (JSONException e) {
            LogUtil.e("组装支付参数错误: " + e.getMessage());
        }
        return params;
    }

    /**
     * After 5 s: an account without real name gets the forced real-name dialog when userInfo
     * demands it; vouchers are scheduled for real-name accounts, or for others only when the
     * game's real-name type is 1; a bind-phone dialog follows when no phone is bound and userInfo
     * forces binding.
     */
    private void checkRealName(Activity activity, final UserInfo userInfo) {
        LogUtil.i("校验实名认证:" + userInfo.toString());
        // The account is read once here; the checks 5 s later use this object, not a fresh read.
        final Account account = AccountUtil.getCurrentAccount(activity);
        if (account == null) {
            LogUtil.e("从数据库获取账号失败");
            return;
        }
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!account.isRealName() && userInfo.isForceRealName()) {
                    AccountVerifyHelper.showRealNameDialog(activity, true, false);
                }
                if (!account.isRealName()) {
                    Game game = SessionManager.getInstance().getGame();
                    if (game != null && game.getRealNameType() == 1) {
                        postDelayVoucher();
                    }
                } else {
                    postDelayVoucher();
                }

                if (!account.isBindPhone() && userInfo.isForceBindPhone()) {
                    AccountVerifyHelper.showBindPhoneDialog(activity, true);
                }
            }
        }, 5000L);
    }

    /**
     * Shared tail of each successful login (silent, login screen, account change): starts both
     * workers, schedules the 5 s real-name check and, after 1 s, the float, the game-event request
     * and the voucher query, then logs loginSuccess and shows the welcome banner.
     */
    private void onLoginSuccess(final UserInfo userInfo) {
        final Activity activity = BingoSdkCore.getInstance().getActivity();
        OnlineHeartbeatWorker.getInstance().start();
        UnreadMsgSyncWorker.getInstance().start();

        checkRealName(activity,userInfo);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The current activity is read again when the task runs, as the one captured 1 s
                // earlier can differ from it.
                Activity activity = BingoSdkCore.getInstance().getActivity();
                showFloat(activity);
                requestGameEvents(userInfo);

                AccountVerifyHelper.queryVouchers(activity, false);
            }
        }, 1000L);

        JSONObject params = BaseParamsUtil.getBaseParams(activity);
        try {
            params.put("userId", userInfo.getUserName());
        } catch (Exception ignored) {

        }
        EventLog.newInstance().log(activity, "loginSuccess", params);

        DialogManager.getInstance().showTopEnterDialog(activity, "登录成功:" + userInfo.getUserName(), new ResultCallback() {
            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // Banner error code 6 starts changeAccount on the activity captured when login
                // finished.
                if (errorCode == 6) {
                    changeAccount(activity);
                }
            }
        });
    }

    /**
     * isSilentLoginRunning is the in-progress flag. It is set just before the request and cleared on
     * success, failure and error, so a second call during a request returns without doing
     * anything.
     */
    private void silentLogin(final Activity activity, final Account account, boolean useToken) {
        if (SessionManager.getInstance().isSilentLoginRunning()) {
            LogUtil.i("silentLogin 正在登录中,请稍后");
            return;
        }

        final JSONObject loginParams = BaseParamsUtil.getBaseParams(activity);
        final BaseDialog loadingDialog = DialogManager.getInstance().showLoadingDialog(activity, "自动登录中");
        // Stays empty for token login, so saveAccount below stores an empty password in that case.
        String password = "";
        try {
            if (useToken) {
                LogUtil.i("使用token登录");
                loginParams.put("token", account.getToken());
            } else {
                LogUtil.i("使用账号密码登录");
                // Password login decrypts the stored password with the account's P_key and sends
                // it with getShowingUid() as userName.
                password = AccountUtil.decryptWithKey(account.getP_key(), account.getPassword());
                loginParams.put("userName", account.getShowingUid());
                loginParams.put("password", password);
            }
        } catch (JSONException e) {
        }
        // The flag is raised only after the params are built; a JSONException while building them
        // leaves loginParams partly filled and the request is still sent.
        SessionManager.getInstance().setSilentLoginRunning(true);
        final String finalPassword = password;
        WebRequest.requestWithParams(activity, ApiUrls.LOGIN, loginParams, new JsonCallback(UserInfo.class) {
            public void onUserInfo(int code, UserInfo userInfo) {
                // A null body and an invalid ValidInfo both go through onFailure with code -1,
                // which clears the flag, dismisses the dialog and opens the login screen.
                if (userInfo == null) {
                    onFailure(-1, "登录失败");
                    return;
                }
                ValidInfo validObj = userInfo.isValid();
                if (!validObj.isValid()) {
                    onFailure(-1, validObj.getMsg());
                    return;
                }
                LogUtil.i("静默登录成功 User: " + userInfo);
                loadingDialog.dismiss();
                SessionManager.getInstance().setSilentLoginRunning(false);
                // The user is saved before loggedIn is set and before getCurrentCallbackString
                // builds the game's login result from the stored account.
                AccountUtil.saveAccount(activity, userInfo.getUserName(), finalPassword, userInfo, account.getShowingUid());
                AccountVerifyHelper.reportRegister(activity, true);

                loggedIn = true;
                // Code 0 reports success to the game; a failure from the login screen is reported
                // with code 1.
                sdkCallBack.onLoginFinished(0, AccountUtil.getCurrentCallbackString(activity));
                onLoginSuccess(userInfo);
            }

            @Override
            public void onFailure(int code, String msg) {
                SessionManager.getInstance().setSilentLoginRunning(false);
                LogUtil.i("silent login failed: " + code + "\t" + msg);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                loggedIn = false;
                launchLoginActivity(activity);
            }

            @Override
            public void onResponse(int code, Object result) {
                onUserInfo(code, (UserInfo) result);
            }

            @Override
            public void onError(int code, String msg) {
                SessionManager.getInstance().setSilentLoginRunning(false);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                loggedIn = false;
                launchLoginActivity(activity);
            }
        });
    }

    /**
     * Debounced: with calls at t=1000 and t=1150 only the first opens a screen, while a call at
     * t=1200 opens another. The result comes back later through the UserInfoCallback kept in
     * SessionManager.
     */
    private void launchLoginActivity(final Activity activity) {
        LogUtil.i("Call launchLoginActivity: " + activity);
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastLoginTime < 200) {
            return;
        }
        lastLoginTime = currentTime;

        Intent intent = new Intent(activity, BingoLoginActivity.class);

        activity.startActivity(intent);
        // Success runs the same tail as a silent login; failure reports code 1 with the message
        // and logs loginFailed.
        SessionManager.getInstance().setLoginCallBack(new UserInfoCallback() {
            @Override
            public void onComplete(boolean success, String msg, UserInfo userInfo) {
                if (success) {
                    LogUtil.i("登录结果: " + userInfo.toString());
                    loggedIn = true;
                    sdkCallBack.onLoginFinished(0, AccountUtil.getCurrentCallbackString(activity));
                    onLoginSuccess(userInfo);
                } else {
                    loggedIn = false;
                    sdkCallBack.onLoginFinished(1, msg);
                    JSONObject loginFailParams = BaseParamsUtil.getBaseParams(activity);
                    try {
                        loginFailParams.put("msg", msg);
                    } catch (Exception ignored) {

                    }
                    EventLog.newInstance().log(activity, "loginFailed", loginFailParams);
                }
            }
        });

        JSONObject params = BaseParamsUtil.getBaseParams(activity);
        EventLog.newInstance().log(activity, "launchLogin", params);

    }

    /**
     * Returns without opening the screen only when init options exist and turn off the login
     * screen on account change; with no options the screen opens.
     */
    private void launchChangeAccountActivity(final Activity activity) {

        InitOptions initOptions = BingoSdkCore.getInstance().getInitOptions();
        if (initOptions != null && !initOptions.isShowLoginWhenChangeAccount()) {
            return;
        }

        Intent intent = new Intent(activity, BingoChangeAccountActivity.class);

        activity.startActivity(intent);
        // Success sets loggedIn, reports onChangeAccount(0, ...) and runs onLoginSuccess; failure
        // clears loggedIn and reports onChangeAccount(1, msg).
        SessionManager.getInstance().setChangeAccountCallback(new UserInfoCallback() {
            @Override
            public void onComplete(boolean success, String msg, UserInfo userInfo) {
                if (success) {
                    loggedIn = true;
                    if (sdkCallBack != null) {
                        sdkCallBack.onChangeAccount(0, AccountUtil.getCurrentCallbackString(activity));
                    }
                    onLoginSuccess(userInfo);
                } else {
                    loggedIn = false;
                    if (sdkCallBack != null) {
                        sdkCallBack.onChangeAccount(1, msg);
                    }
                }
            }
        });
    }

    private void showGameEventActivity(GameEvent gameEvent) {
        final Activity activity = BingoSdkCore.getInstance().getActivity();
        if (activity == null) {
            return;
        }
        // The event is stored in SessionManager, not put in the Intent.
        SessionManager.getInstance().setGameEvent(gameEvent);
        Intent intent = new Intent(activity, BingoGameEventActivity.class);
        activity.startActivity(intent);
    }


    private void requestGameEvents(UserInfo userInfo) {
        // A response goes to handleGameEvent; failures and errors are only logged.
        WebRequest.request(ApiUrls.GAME_EVENT, null, true, new JsonCallback(GameEvent.class) {
            public void onGameEvent(int code, GameEvent gameEvent) {
                handleGameEvent(gameEvent);
            }

            @Override
            public void onFailure(int code, String msg) {
                LogUtil.e("游戏活动,请求失败:" + msg);
            }

            @Override
            public void onResponse(int code, Object result) {
                onGameEvent(code, (GameEvent) result);
            }

            @Override
            public void onError(int code, String msg) {
                LogUtil.e("游戏活动,请求失败:" + msg);
            }
        });
    }

    /**
     * Shows the event screen only when there is an event, a current activity and a stored account,
     * and the event is a popup.
     */
    private void handleGameEvent(GameEvent gameEvent) {
        if (gameEvent == null) {
            return;
        }

        final Activity activity = BingoSdkCore.getInstance().getActivity();
        if (activity == null) {
            LogUtil.e("HandleGameEvent error, activity is null");
            return;
        }

        Account account = AccountUtil.getCurrentAccount(activity);
        if (account == null) {
            return;
        }

        if (!gameEvent.isPopup()) {

            return;
        }

        // Show type 1 limits the popup to once per calendar day per user, with the last show time
        // kept under game_event_show_time plus the uid, e.g. game_event_show_time42; with nothing
        // saved the default 0 is compared, which is not today, so the first popup shows.
        if (gameEvent.getShowType() == 1) {
            String dateKey = "game_event_show_time" + account.getUid();
            long lastShowTimeMillis = PrefsUtil.getPrefs(activity).getLong(dateKey, 0);
            if (DateUtil.isSameDay(new Date(lastShowTimeMillis), new Date(System.currentTimeMillis()))) {
                LogUtil.i("当天已展示活动,不再展示");
                return;
            }
            showGameEventActivity(gameEvent);
            // The time is written only after the popup is shown, so a day skipped by the check
            // does not move it.
            PrefsUtil.getEditor(activity).putLong(dateKey, System.currentTimeMillis()).apply();
        } else {
            showGameEventActivity(gameEvent);
        }
    }

    /**
     * isVoucherShown is checked when scheduling, not when the task runs; if not yet shown,
     * showVoucher runs 35 s later, which after checkRealName's 5 s wait is about 40 s after login.
     */
    private void postDelayVoucher() {
        LogUtil.i("postDelayVoucher");
        if (SessionManager.getInstance().isVoucherShown()) {
            LogUtil.i("代金券弹窗已显示");
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BingoSdkCore.getInstance().showVoucher();
            }
        }, 35000L);
    }

    /**
     * Marks one-key login available only when a secret key exists and the one-key login helper
     * can be obtained. All other outcomes mark it unavailable.
     */
    private void checkOneKeyLogin(Activity activity) {
        Game game = SessionManager.getInstance().getGame();
        String aliSecretKey = game.getAliSecretKey();
        if (TextUtils.isEmpty(aliSecretKey)) {
            SessionManager.getInstance().setOneKeyLoginAvailable(false);
            return;
        }
        try {
            PhoneNumberAuthHelper phoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(activity, null);
            LogUtil.i("PhoneNumberAuthHelper:" + phoneNumberAuthHelper);
            if (phoneNumberAuthHelper == null || TextUtils.isEmpty(aliSecretKey)) {
                SessionManager.getInstance().setOneKeyLoginAvailable(false);
                return;
            }
            SessionManager.getInstance().setOneKeyLoginAvailable(true);
        } catch (NoClassDefFoundError e) {
            // Thrown when the one-key login library is absent at runtime; the feature is then
            // marked unavailable rather than failing init.
            Log.e(LogUtil.getDefaultTag(), "未集成一键登录SDK");
            SessionManager.getInstance().setOneKeyLoginAvailable(false);
        }
    }


    /**
     * Dismisses currentDialog only while it is showing, then drops the reference.
     */
    private void dismissDialog() {
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
            currentDialog = null;
        }
    }
}
