/*
 * Static wrapper around the AppLog, BDConvert and GameReportHelper reporting library. init reads
 * the app id and channel from the package, builds an InitConfig, starts both libraries and sets
 * the initialized flag. Every report then passes through shouldSkipReport, which needs that flag
 * and the current game's report setting. Purchase and checkout amounts arrive in fen and are
 * rounded to whole yuan. Purchases are also written to the SDK's own EventLog, under one event
 * name when sent and another when skipped.
 */
package com.quaviro.sdk.channel;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.quaviro.sdk.BingoSdkCore;
import com.quaviro.sdk.inner.bean.Account;
import com.quaviro.sdk.inner.bean.Game;
import com.quaviro.sdk.inner.session.SessionManager;
import com.quaviro.sdk.inner.util.AccountUtil;
import com.quaviro.sdk.inner.util.BaseParamsUtil;
import com.quaviro.sdk.inner.util.LogUtil;
import com.quaviro.sdk.inner.util.PackageUtil;
import com.quaviro.sdk.components.utils.StringUtil;
import com.quaviro.sdk.log.EventLog;
import com.bytedance.ads.convert.BDConvert;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 头条统计
 */
public abstract class ToutiaoReport {

    /**
     * Set only when init completes. Until then shouldSkipReport drops every report.
     */
    private static boolean initialized = false;

    /**
     * A skipped purchase is not lost silently: it is recorded through reportNotPurchase with the
     * reason it was skipped.
     */
    public static void reportPurchase(String orderId, String contentType, String contentId, String desc, int quantity, String channel, String currency, int orderAmount, boolean isSuccess) {
        Context context = BingoSdkCore.getInstance().getContext();
        if (shouldSkipReport()) {
            reportNotPurchase(context, orderId);
            return;
        }
        // 分转元，四舍五入
        int amount = Integer.parseInt(new BigDecimal(orderAmount).divide(new BigDecimal("100.00"), 0, RoundingMode.HALF_UP).toPlainString());
        // Division is HALF_UP to zero decimals, so 649 fen becomes 6, 650 fen becomes 7, and 49
        // fen rounds to 0, which is then raised to 1.
        amount = amount < 1 ? 1 : amount;
        try {
            // This JSON only feeds the log line; a JSONException just skips that log line.
            JSONObject object = new JSONObject();
            object.put("type", StringUtil.filterNull(contentType));
            object.put("name", StringUtil.filterNull(contentId));
            object.put("number", quantity);
            object.put("channel", StringUtil.filterNull(channel));
            object.put("currency", StringUtil.filterNull(currency));
            object.put("amountYuan", amount);
            object.put("success", isSuccess);
            LogUtil.i("头条上报购买:" + object);
        } catch (JSONException ignored) {
        }

        // The library gets the raw contentType, contentId and desc (desc may be null) together
        // with the rounded yuan amount.
        GameReportHelper.onEventPurchase(contentType, contentId, desc, quantity, channel, currency, isSuccess, amount);
        // userId is added only when a current account exists. ext holds the refer, name and amount
        // as a JSON string, not as a nested object.
        JSONObject resultObject = BaseParamsUtil.getBaseParams(context);
        try {
            Account account = AccountUtil.getCurrentAccount(context);
            if (account != null) {
                resultObject.put("userId", account.getUid());
            }
            resultObject.put("orderNumber", orderId);
            JSONObject object = new JSONObject();
            object.put("refer", SessionManager.getInstance().getChannelCode());
            object.put("name", contentId);
            object.put("amount", amount);
            resultObject.put("ext", object.toString());
        } catch (Exception ignored) {
        }
        EventLog.newInstance().log(context, "ttEventOnPurchase", resultObject);
    }

    private static void reportNotPurchase(Context context, String orderNumber) {
        JSONObject resultObject = BaseParamsUtil.getBaseParams(context);
        try {
            Account account = AccountUtil.getCurrentAccount(context);
            if (account != null) {
                resultObject.put("userId", account.getUid());
            }
            Game game = SessionManager.getInstance().getGameChecked(false);
            boolean reportEvent = false;
            if (game != null) {
                reportEvent = game.isReportEvent();
            }
            JSONObject object = new JSONObject();
            // The reason records both gate inputs, for example "report:false,initialized:true"
            // when the game has reporting off.
            object.put("reason", "report:" + reportEvent + ",initialized:" + initialized);
            resultObject.put("orderNumber", orderNumber);
            resultObject.put("ext", object.toString());
        } catch (Exception ignored) {
        }
        EventLog.newInstance().log(context, "ttEvent-NotReportPurchase", resultObject);
    }

    /**
     * Unlike reportPurchase, a skipped checkout leaves no trace in EventLog.
     */
    public static void reportCheckOut(String contentType, String contentId, String desc, int quantity, boolean isVirtualCurrency, String channel, String currency, boolean isSuccess, int orderAmount) {
        if (shouldSkipReport()) return;
        // 分转元，四舍五入
        int amount = Integer.parseInt(new BigDecimal(orderAmount).divide(new BigDecimal("100.00"), 0, RoundingMode.HALF_UP).toPlainString());
        try {
            JSONObject object = new JSONObject();
            object.put("type", StringUtil.filterNull(contentType));
            object.put("name", StringUtil.filterNull(contentId));
            object.put("id", StringUtil.filterNull(desc));
            object.put("number", quantity);
            object.put("isVirtualCurrency", isVirtualCurrency);
            object.put("channel", StringUtil.filterNull(channel));
            object.put("currency", StringUtil.filterNull(currency));
            object.put("success", isSuccess);
            object.put("amount", amount);
            LogUtil.i("头条上报加购:" + object);
        } catch (JSONException ignored) {
        }
        // Amounts below one yuan are sent as 1. For example, 30 fen rounds to 0 and goes out as 1,
        // although the log line above shows 0.
        GameReportHelper.onEventCheckOut(contentType, contentId, desc, quantity, isVirtualCurrency, channel, currency, isSuccess, amount < 1 ? 1 : amount);
    }

    public static void reportRoleCreated(String roleName) {
        reportRoleCreatedWithFlag(roleName, false);
    }

    public static void reportRoleCreatedWithFlag(String roleName, boolean ignore) {
        if (shouldSkipReport()) return;
        GameReportHelper.onEventCreateGameRole(StringUtil.filterNull(roleName));
    }

    public static void reportLevelUpdate(int level) {
        if (shouldSkipReport()) return;
        GameReportHelper.onEventUpdateLevel(level);
    }

    public static void reportRegister(String channel, boolean isSuccess) {
        reportRegisterChecked(channel, isSuccess, false);
    }

    /**
     * initialized stays false when the app id is empty or the library classes are missing, so
     * every later report is skipped.
     */
    public static void init(Activity activity) {
        try {
            String appid = PackageUtil.getRangersAppId(activity);
            if (TextUtils.isEmpty(appid)) {
                Log.i(LogUtil.DEFAULT_TAG, "头条appid为空");
                return;
            }
            String appChannel = PackageUtil.getRangersAppChannel(activity);
            InitConfig config = createInitConfig(appid, appChannel);
            // Encryption and compression are set and BDConvert is attached to the AppLog instance
            // before AppLog.init runs with the config.
            AppLog.setEncryptAndCompress(true);
            BDConvert.getInstance().init(activity, AppLog.getInstance());
            AppLog.init(activity, config);
            // Only NoClassDefFoundError is caught here, so any other exception from the init calls
            // propagates and leaves the flag false.
            initialized = true;
        } catch (NoClassDefFoundError error) {
            Log.i(LogUtil.DEFAULT_TAG, "Toutiao sdk not found: " + error.getMessage());
        }

    }


    public static void reportPause(Activity activity) {
        if (shouldSkipReport()) return;
        AppLog.onPause(activity);
    }


    public static void reportResume(Activity activity) {
        if (shouldSkipReport()) return;
        AppLog.onResume(activity);
    }


    private static InitConfig createInitConfig(String appid, String channel) {
        InitConfig config = new InitConfig(appid, channel);
        // Collection of IMEI and MAC and automatic event tracking are turned off, and the
        // library's log lines are routed into LogUtil.
        config.setUriConfig(0);
        config.setImeiEnable(false);
        config.setMacEnable(false);
        config.setAutoTrackEnabled(false);
        config.setEnablePlay(true);
        config.setLogEnable(true);
        config.setLogger(new ILogger() {
            @Override
            public void log(String msg, Throwable throwable) {
                // Only the message is logged; the throwable passed by the library is dropped.
                LogUtil.i("头条日志:" + msg);
            }
        });
        return config;
    }

    public static void setUserId(String userId) {
        // Calls made before init are dropped, not queued, so the user id must be set again after
        // init.
        if (shouldSkipReport()) return;
        AppLog.setUserUniqueID(userId);
    }


    /**
     * Reports go out only when the current game has reporting enabled and init has succeeded. A
     * missing game counts as disabled.
     */
    private static boolean shouldSkipReport() {
        // getGameChecked(false) may return null, which counts as reporting disabled. Every call
        // also writes both gate values to the log.
        Game game = SessionManager.getInstance().getGameChecked(false);
        boolean reportEvent = false;
        if (game != null) {
            reportEvent = game.isReportEvent();
        }
        LogUtil.i("ReportEvent:" + reportEvent + ",initialized:" + initialized);
        return !reportEvent || !initialized;
    }

    public static void reportRegisterChecked(String channel, boolean isSuccess, boolean ignore) {
        // Unlike the other reports, this one catches NoClassDefFoundError, so a missing library
        // cannot break the registration flow.
        try {
            if (shouldSkipReport()) return;
            LogUtil.i("头条上报注册:" + channel + "\t" + isSuccess);
            GameReportHelper.onEventRegister(channel, isSuccess);
        } catch (NoClassDefFoundError ignored) {

        }
    }

    public static void reportLogin(String channel, boolean isSuccess) {
        // Login events use the same gate as the others and are logged before being sent.
        if (shouldSkipReport()) return;
        LogUtil.i("头条上报登录:" + channel + "\t" + isSuccess);
        GameReportHelper.onEventLogin(channel, isSuccess);
    }
}
