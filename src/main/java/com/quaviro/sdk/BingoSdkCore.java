/*
 * Acts as the single facade the game calls: a lazily created singleton that holds the current
 * activity, init options, game callback and fetched game config, and passes each call to the
 * platform channel and, when one exists, the ad channel. initApplication must run first, because
 * it creates both channels and most methods use platformSdk without a null check. initSdk fetches
 * the config, initialises the channels and runs the update check; every path that succeeds ends in
 * finishInit, which reports success and may auto-login. The referral numbers (game, channel,
 * dispatch, partner) are read once through a ReferReader and cached. Payments go to an
 * OrderManager that is bound to this instance.
 */
package com.quaviro.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.quaviro.sdk.activity.BingoUpdateActivity;
import com.quaviro.sdk.activity.BingoVoucherActivity;
import com.quaviro.sdk.bean.InitOptions;
import com.quaviro.sdk.bean.RechargeOptions;
import com.quaviro.sdk.bean.RoleEventOptions;
import com.quaviro.sdk.bean.ServerType;
import com.quaviro.sdk.callback.BingoExitCallBack;
import com.quaviro.sdk.callback.BingoSDKCallBack;
import com.quaviro.sdk.impl.ChannelImplBingo;
import com.quaviro.sdk.impl.ChannelProvider;
import com.quaviro.sdk.inner.bean.GameConfig;
import com.quaviro.sdk.inner.bean.PayOrder;
import com.quaviro.sdk.inner.bean.UpdateBean;
import com.quaviro.sdk.inner.callback.ResultCallback;
import com.quaviro.sdk.inner.session.SessionManager;
import com.quaviro.sdk.inner.util.BaseParamsUtil;
import com.quaviro.sdk.inner.util.DeviceUtil;
import com.quaviro.sdk.inner.util.DialogManager;
import com.quaviro.sdk.inner.util.LogUtil;
import com.quaviro.sdk.inner.util.OaidListener;
import com.quaviro.sdk.inner.util.PrefsUtil;
import com.quaviro.sdk.inner.util.SdkChecks;
import com.quaviro.sdk.interf.ReferReader;
import com.quaviro.sdk.interf.SdkInterface;
import com.quaviro.sdk.view.BaseDialog;
import com.quaviro.sdk.web.AccountVerifyHelper;
import com.quaviro.sdk.web.ApiUrls;
import com.quaviro.sdk.web.JsonCallback;
import com.quaviro.sdk.web.WebRequest;
import com.quaviro.sdk.worker.OnlineHeartbeatWorker;
import com.quaviro.sdk.worker.UnreadMsgSyncWorker;

import java.util.List;

/**
 * SDK 入口. The game talks only to this facade; it hands each call to the platform channel
 * (ChannelImplBingo) and, where there is one, the ad channel (tt).
 */
public class BingoSdkCore {

    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance, not one still being built.
     */
    private static volatile BingoSdkCore instance;

    public static BingoSdkCore getInstance() {
        if (instance == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // creating an instance.
            synchronized (BingoSdkCore.class) {
                if (instance == null) {
                    instance = new BingoSdkCore();
                }
            }
        }
        return instance;
    }

    /**
     * Set to the application by initApplication, or to the activity's application context in
     * onCreate when that has not run; getContext falls back to activity while this is null.
     */
    private Context context;
    /**
     * Updated by onCreate, initSdk and onResume, so it holds the latest of these activities;
     * showVoucher launches from it.
     */
    private Activity activity;
    private InitOptions initOptions;
    private BingoSDKCallBack callBack;
    private GameConfig gameConfig;
    /**
     * Only stored and returned here; it stays at PRODUCTION until setServer is called.
     */
    private int server = ServerType.PRODUCTION;
    private boolean showBind = true;
    private boolean showRealName = true;

    /**
     * Both channels are set in initApplication; channelSdk is null when the provider has no ad
     * channel, so each use of it here is null-checked.
     */
    ChannelImplBingo platformSdk;
    SdkInterface channelSdk;
    /**
     * dismissLoadingDialog closes this only while it is showing, but always clears the field.
     */
    BaseDialog loadingDialog;
    /**
     * Created together with the singleton; pay places orders through it and reportPay passes
     * purchase reports to it.
     */
    private final OrderManager orderManager = OrderManager.create(this);

    private ReferReader referReader;
    /**
     * Boxed types, so null means the value has not been read from the ReferReader yet; each getter
     * fills its field on first use.
     */
    private Integer appNumber;
    private String channelNumber;
    private String dispatchNumber;
    private Integer teamCompanyNumber;

    private BingoSdkCore() {
    }

    public void setDebug(boolean debug) {
        SessionManager.getInstance().setDebugEnabled(debug);
    }

    public void setServer(@ServerType int server) {
        this.server = server;
    }

    public int getServer() {
        return server;
    }

    /**
     * Runs before any activity: keeps the application, makes the channels and starts the
     * requests that need no activity (OAID certificate, IP location).
     */
    public void initApplication(Application application) {
        context = application;
        ChannelProvider provider = ChannelProvider.create();
        platformSdk = provider.getPureChannel();
        channelSdk = provider.getTtChannel();
        // The device code goes into the session before either channel's onApplicationCreate runs.
        SessionManager.getInstance().setDeviceCode(DeviceUtil.getDeviceCode(application));
        platformSdk.onApplicationCreate(application);
        if (channelSdk != null) {
            channelSdk.onApplicationCreate(application);
        }
        AccountVerifyHelper.fetchIpLocation(application);
    }

    public void onCreate(Activity activity) {
        this.activity = activity;
        // Fills context only when initApplication has not set it, so the Application passed there
        // takes precedence.
        if (context == null) {
            context = activity.getApplicationContext();
        }
        platformSdk.onCreate(activity);
    }

    /**
     * Fetches the game's configuration, then initialises the channels and reports
     * onInitFinished(0). A failure shows the init-failed dialog: retry starts over, cancel reports
     * the failure code.
     */
    public void initSdk(final Activity activity, final InitOptions options, final BingoSDKCallBack callBack) {
        // Activity and callback are checked before any state is stored, so a rejected call leaves
        // the earlier values in place.
        SdkChecks.checkActivity(activity);
        SdkChecks.checkCallback(callBack);
        this.activity = activity;
        this.initOptions = options;
        this.callBack = callBack;
        SessionManager.getInstance().setSdkCallBack(callBack);
        // getChannelNumber goes through getReferReader, which needs the channels that
        // initApplication created.
        SessionManager.getInstance().setChannelCode(getChannelNumber());
        WebRequest.request(activity, ApiUrls.INIT, BaseParamsUtil.getBaseParams(activity), new JsonCallback<GameConfig>(GameConfig.class) {
            @Override
            public void onSuccess(int code, GameConfig config) {
                // A response without a config or without its game section takes the same failure
                // dialog path, with code -1.
                if (config == null || config.getGame() == null) {
                    onInitFailed(activity, -1, "游戏配置为空");
                    return;
                }
                gameConfig = config;
                SessionManager.getInstance().setGame(config.getGame());
                SessionManager.getInstance().setFloatWindows(config.getFloatWindows());
                // The channels are initialised only after the game and float windows are in the
                // session.
                platformSdk.init(activity, options, callBack);
                if (channelSdk != null) {
                    channelSdk.init(activity, options, callBack);
                }
                // The OAID is stored under "oaid" in the SDK preferences once the listener
                // receives it, using the certificate held by the session.
                new OaidListener(oaid -> PrefsUtil.getEditor(activity).putString("oaid", oaid).apply())
                        .initOaid(activity, SessionManager.getInstance().getOaidCert());
                // checkUpdate ends in finishInit, either right away or when the update window is
                // dismissed.
                checkUpdate(activity, config.getUpdate());
            }

            @Override
            public void onFailure(int code, String msg) {
                onInitFailed(activity, code, msg);
            }

            @Override
            public void onError(int code, String msg) {
                onInitFailed(activity, code, msg);
            }
        });
    }

    /**
     * In the dialog, result type 0 reruns initSdk with the stored options and callback, so another
     * failure shows the dialog again; any other type reports the original code and msg to the
     * game.
     */
    private void onInitFailed(final Activity activity, final int code, final String msg) {
        LogUtil.e("初始化失败: " + code + " " + msg);
        DialogManager.getInstance().showInitFailedDialog(activity, code, msg, new ResultCallback() {
            @Override
            public void onFailure(int type, String message) {
                if (type == 0) {
                    initSdk(activity, initOptions, callBack);
                } else {
                    callBack.onInitFinished(code, msg);
                }
            }
        });
    }

    /**
     * A newer version is offered once per process; init finishes when its window closes, so a
     * forced update (no close) holds the game.
     */
    private void checkUpdate(Activity activity, UpdateBean update) {
        SessionManager session = SessionManager.getInstance();
        // Init finishes at once when there is no update, it has already been offered in this
        // process, or the remote version is not newer.
        if (update == null || session.isUpdateChecked()
                || !isNewer(update.getVersionName(), DeviceUtil.getVersionName(activity))) {
            finishInit(activity);
            return;
        }
        // The flag is set before the window opens, so a rerun of initSdk does not offer the update
        // a second time.
        session.setUpdateChecked(true);
        // finishInit is deferred to the update activity's dismiss callback, so the game gets
        // onInitFinished only after that window closes.
        BingoUpdateActivity.setDismissCallback(() -> finishInit(activity));
        Intent intent = new Intent(activity, BingoUpdateActivity.class);
        intent.putExtra("data", update);
        activity.startActivity(intent);
    }

    /**
     * Compares the versions part by part as integers, and a missing part counts as 0. For example,
     * "1.10" against "1.9" gives 10 > 9, so true; "1.0" against "1" is equal throughout, so false.
     * A null version becomes "null", which parses to 0.
     */
    private static boolean isNewer(String remote, String local) {
        String[] r = String.valueOf(remote).split("\\.");
        String[] l = String.valueOf(local).split("\\.");
        for (int i = 0; i < Math.max(r.length, l.length); i++) {
            int a = i < r.length ? parseVersionPart(r[i]) : 0;
            int b = i < l.length ? parseVersionPart(l[i]) : 0;
            if (a != b) {
                return a > b;
            }
        }
        return false;
    }

    /**
     * A part that is not a number, such as "2-beta" or an empty part, reads as 0 instead of
     * throwing.
     */
    private static int parseVersionPart(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void finishInit(Activity activity) {
        // Success is reported before auto-login starts. Auto-login runs only when options were
        // given and they ask for it.
        callBack.onInitFinished(0, "初始化成功");
        if (initOptions != null && initOptions.isAutoLogin()) {
            platformSdk.autoLogin(activity);
        }
    }

    public void login(Activity activity) {
        platformSdk.login(activity);
    }

    /**
     * The game has the login: the report switches and a pending purchase report follow.
     */
    public void onGameLoadFinished(Context context) {
        AccountVerifyHelper.syncReportState();
    }

    public void changeAccount(Activity activity) {
        platformSdk.changeAccount(activity);
    }

    /**
     * @param type 1 create role, 2 level up, 3 enter game (RoleEventType)
     */
    public void onRoleEvent(Activity activity, int type, RoleEventOptions options) {
        // Role events go to the platform channel first, then to the ad channel if there is one.
        platformSdk.onRoleEvent(activity, type, options);
        if (channelSdk != null) {
            channelSdk.onRoleEvent(activity, type, options);
        }
    }

    public void pay(Activity activity, RechargeOptions options) {
        orderManager.placeOrder(activity, options);
    }

    void reportPay(Activity activity, PayOrder payOrder, RechargeOptions options) {
        orderManager.checkReportControl(activity, payOrder, options);
    }

    void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    public void exit(Activity activity, BingoExitCallBack callBack) {
        platformSdk.onExit(activity, callBack);
    }

    /**
     * Neither channel is told about onStart.
     */
    public void onStart(Activity activity) {
    }

    public void onRestart(Activity activity) {
        platformSdk.onRestart(activity);
    }

    public void onResume(Activity activity) {
        // Keeps activity on the foreground screen, so showVoucher launches from the resumed
        // activity.
        this.activity = activity;
        platformSdk.onResume(activity);
        if (channelSdk != null) {
            channelSdk.onResume(activity);
        }
    }

    public void onPause(Activity activity) {
        platformSdk.onPause(activity);
        if (channelSdk != null) {
            channelSdk.onPause(activity);
        }
    }

    public void onStop(Activity activity) {
        platformSdk.onStop(activity);
        if (channelSdk != null) {
            channelSdk.onStop(activity);
        }
    }

    public void onDestroy(Activity activity) {
        // Destroy, new intents, activity results and permission results go only to the platform
        // channel, not the ad channel.
        platformSdk.onDestroy(activity);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        platformSdk.onNewIntent(activity, intent);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        platformSdk.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Only the request data is passed on; the activity argument is dropped.
        platformSdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Opens the voucher carousel once, when there are vouchers and it is not already up.
     */
    public void showVoucher() {
        SessionManager session = SessionManager.getInstance();
        // isEmpty below requires the session to return a non-null list.
        List vouchers = session.getVouchers();
        if (activity == null || session.isVoucherShown() || vouchers.isEmpty()) {
            return;
        }
        // The flag is set before the launch, so repeated calls open the carousel at most once
        // while the session keeps it set.
        session.setVoucherShown(true);
        activity.startActivity(new Intent(activity, BingoVoucherActivity.class));
    }

    /**
     * New unread-message counts reached the float windows' entries.
     */
    public void unreadMsg() {
        // Null-checked because this can be called before initApplication has created the channels.
        if (platformSdk != null) {
            platformSdk.unreadMsg();
        }
    }

    /**
     * Stops the SDK's timers and windows before the game exits.
     */
    public void release() {
        // Stops the heartbeat and the unread-message sync, then removes the floating window and
        // closes every dialog the DialogManager holds.
        OnlineHeartbeatWorker.getInstance().stop();
        UnreadMsgSyncWorker.getInstance().cancel();
        if (platformSdk != null) {
            platformSdk.destroyFloat();
        }
        DialogManager.getInstance().dismissAll();
    }

    private ReferReader getReferReader() {
        if (referReader == null) {
            // The ad channel's reader is used when that channel exists. The first result is
            // cached, so the channels must already exist on the first call.
            referReader = channelSdk != null ? channelSdk.getReferReader() : platformSdk.getReferReader();
        }
        return referReader;
    }

    public int getAppNumber() {
        if (appNumber == null) {
            // Unboxed on return, so the reader's result becomes the cached value for later calls.
            appNumber = getReferReader().getGameId(getContext());
        }
        return appNumber;
    }

    public String getChannelNumber() {
        if (channelNumber == null) {
            channelNumber = getReferReader().getChannelId(getContext());
        }
        return channelNumber;
    }

    public String getDispatchNumber() {
        if (dispatchNumber == null) {
            dispatchNumber = getReferReader().getDispatchId(getContext());
        }
        return dispatchNumber;
    }

    public int getTeamCompanyNumber() {
        if (teamCompanyNumber == null) {
            teamCompanyNumber = getReferReader().getPartnerId(getContext());
        }
        return teamCompanyNumber;
    }

    public Context getContext() {
        // Falls back to the current activity when no context has been stored yet.
        return context != null ? context : activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public InitOptions getInitOptions() {
        return initOptions;
    }

    public GameConfig getGameConfig() {
        return gameConfig;
    }

    /**
     * The ad channel's implementation, or null when the build has none.
     */
    public SdkInterface getChannelImpl() {
        return channelSdk;
    }

    public boolean showRealName() {
        return showRealName;
    }

    public void setShowRealName(boolean showRealName) {
        this.showRealName = showRealName;
    }

    public boolean showBind() {
        return showBind;
    }

    public void setShowBind(boolean showBind) {
        this.showBind = showBind;
    }
}
