/*
 * Forwards app events to the GDT action SDK. For app start, register, checkout, purchase and login
 * it also posts a JSON record to REPORT_URL. init must succeed first, because it sets initialized.
 * Every report except reportAppStart also checks the noReport flag that setNoReport sets. Each
 * server record has the shape {type, deviceCode, msg}, where msg is a second JSON object,
 * serialized to a string, holding the session key as refer, an event name and optional data. Role
 * and level reports go only to GDT, with no server record.
 */
package analytics;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.quaviro.sdk.BingoSdkCore;
import com.quaviro.sdk.inner.util.LogUtil;
import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.GDTAction;
import com.qq.gdt.action.PrivateController;
import com.tencent.vasdolly.helper.ChannelReaderUtil;

import account.AccountManager;
import account.BingoConfig;
import com.quaviro.sdk.web.WebRequest;
import app.session.SdkSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static wrapper over the GDT action SDK. Every report is a no-op until init succeeds, and most
 * events are also posted to REPORT_URL. Catching NoClassDefFoundError lets the host app
 * run without the GDT library.
 */
public class GdtReporter {
    // No platform path carries these reports; this one is relative to ApiUrls.getBaseUrl().
    private static final String REPORT_URL = "report/gdt";
    /**
     * Set only through setNoReport, where the value 2 makes it true; init never touches it. Both
     * flags are static and shared by every caller.
     */
    private static boolean noReport = false;
    /**
     * Becomes true only after GDTAction.init returns, and nothing here resets it to false.
     */
    private static boolean initialized = false;

    /**
     * 是否禁用
     */
    private static boolean isDisabled() {
        // Reports are skipped if reporting was turned off or init has not completed. Calls made
        // before init are dropped, not queued.
        return noReport || !initialized;
    }

    /**
     * 初始化
     */
    public static void init(Application application) {
        // A missing GDT library surfaces as NoClassDefFoundError on the first GDT class touched.
        // It is caught here, so initialized stays false and every gated report returns early.
        try {
            String appId = BingoConfig.getGdtAppId(application);
            String appKey = BingoConfig.getGdtAppKey(application);
            String appChannel = BingoConfig.getGdtAppChannel(application);
            // The privacy controller is installed before the appId/appKey check, so phone-state
            // access is refused even when init then stops early.
            GDTAction.setPrivateController(new PrivateController() {
                @Override
                public boolean isCanUsePhoneState() {
                    // 设置拒绝读取手机ID
                    return false;
                }
            });
            // Both appId and appKey are required, while the channel is optional; returning here
            // leaves initialized false.
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
                Log.i("Bingo_SDK", "广点通: appId或appKey为空");
                return;
            }
            // An empty or null channel selects the three-argument init overload instead of passing
            // an empty channel.
            if (TextUtils.isEmpty(appChannel)) {
                GDTAction.init(application, appId,appKey);
            } else {
                GDTAction.init(application, appId,appKey, appChannel);
            }
            initialized = true;
            ChannelReaderUtil.getChannel(application);
        } catch (NoClassDefFoundError error) {
            Log.e("bingo", "未集成广点通SDK: " + error.getMessage());
        }
    }

    /**
     * 激活上报
     */
    public static void reportAppStart() {
        // Unlike the other reports, this checks only initialized and not isDisabled, so
        // setNoReport(2) does not stop the app-start event or its server record.
        try {
            if (!initialized) {
                LogUtil.i("未初始化GDT SDK");
                return;
            }
            GDTAction.logAction("START_APP");
            // 同步上报到服务端
            JSONObject params = new JSONObject();
            // The type codes tell the server records apart: 0 app start, 1 register, 2 checkout, 3
            // purchase, 4 login.
            params.put("type", 0);
            String deviceCode = SdkSession.getInstance().getDeviceCode();
            // TextUtils.isEmpty is true for null as well as an empty string, so a missing device
            // code is sent as "-" rather than omitted.
            params.put("deviceCode", TextUtils.isEmpty(deviceCode) ? "-" : deviceCode);
            JSONObject msgObj = new JSONObject();
            msgObj.put("refer", SdkSession.getInstance().getSessionKey());
            msgObj.put("event", "app_start");
            // msg is put as msgObj.toString(), so the body carries it as a JSON-encoded string
            // field rather than as a nested object.
            params.put("msg", msgObj.toString());
            // With a null callback, the server's response and any failure of this post are
            // ignored.
            WebRequest.postBody(REPORT_URL, params.toString(), true, null);
        } catch (NoClassDefFoundError | JSONException ignore) {
        }
    }

    /**
     * 注册上报
     */
    public static void reportRegister(String registrationMethod, boolean success) {
        try {
            if (isDisabled()) {
                return;
            }
            // The GDT call runs before the JSON is built, so a JSONException afterwards drops only
            // the server record, not the GDT event.
            ActionUtils.onRegister(registrationMethod, success);
            // 同步上报到服务端
            JSONObject params = new JSONObject();
            params.put("type", 1);
            String deviceCode = SdkSession.getInstance().getDeviceCode();
            params.put("deviceCode", TextUtils.isEmpty(deviceCode) ? "-" : deviceCode);
            JSONObject msgObj = new JSONObject();
            msgObj.put("refer", SdkSession.getInstance().getSessionKey());
            // method joins the registration method and the result; for example, "phone" and true
            // give "phone--true".
            msgObj.put("method", registrationMethod + "--" + success);
            msgObj.put("event", "register");
            // data is whatever AccountManager returns for BingoSdkCore's current activity; if that
            // is null, JSONObject.put removes the key instead of writing null.
            msgObj.put("data",
                    AccountManager.getCurrentCallBackString(BingoSdkCore.getInstance().getActivity()));
            params.put("msg", msgObj.toString());
            WebRequest.postBody(REPORT_URL, params.toString(), true, null);
        } catch (NoClassDefFoundError | JSONException ignore) {
        }
    }

    /**
     * 订单创建上报
     */
    public static void reportCheckout(String orderId, String currencyType, String
            virtualCurrencyName, int virtualCurrencyAmount, boolean isVirtualCurrencyAmount, String
                                              productType,
                                      String productName, boolean paySuccess, String extraInfo) {
        try {
            if (isDisabled()) {
                return;
            }
            // GDT receives the order and product fields, but only the event name, session key and
            // extraInfo reach the server. The order ID and amounts are therefore absent from the
            // server record unless the caller puts them in extraInfo.
            ActionUtils
                    .onCheckout(orderId, currencyType, virtualCurrencyName, virtualCurrencyAmount,
                            isVirtualCurrencyAmount, productType, productName, paySuccess);
            // 同步上报到服务端
            JSONObject params = new JSONObject();
            params.put("type", 2);
            String deviceCode = SdkSession.getInstance().getDeviceCode();
            params.put("deviceCode", deviceCode == null || TextUtils.isEmpty(deviceCode) ? "-" :
                    deviceCode);
            JSONObject msgObj = new JSONObject();
            msgObj.put("refer", SdkSession.getInstance().getSessionKey());
            msgObj.put("event", "checkout");
            msgObj.put("data", extraInfo);
            params.put("msg", msgObj.toString());
            WebRequest.postBody(REPORT_URL, params.toString(), true, null);
        } catch (NoClassDefFoundError | JSONException ignore) {
        }
    }

    /**
     * 订单支付上报
     */
    public static void reportPurchase(String orderId, String currencyType, String
            virtualCurrencyName, int virtualCurrencyAmount, String payChannel,
                                      String currencyAmountUnit,
                                      int currencyAmount, boolean paySuccess, String extraInfo) {
        try {
            if (isDisabled()) {
                return;
            }
            // As with checkout, the amounts, currency and pay channel go only to GDT; the server
            // record carries event "purchase" with extraInfo as data.
            ActionUtils
                    .onPurchase(orderId, currencyType, virtualCurrencyName, virtualCurrencyAmount,
                            payChannel
                            , currencyAmountUnit, currencyAmount, paySuccess);
            // 同步上报到服务端
            JSONObject params = new JSONObject();
            params.put("type", 3);
            String deviceCode = SdkSession.getInstance().getDeviceCode();
            params.put("deviceCode", deviceCode == null || TextUtils.isEmpty(deviceCode) ? "-" :
                    deviceCode);
            JSONObject msgObj = new JSONObject();
            msgObj.put("refer", SdkSession.getInstance().getSessionKey());
            msgObj.put("event", "purchase");
            msgObj.put("data", extraInfo);
            params.put("msg", msgObj.toString());
            WebRequest.postBody(REPORT_URL, params.toString(), true, null);
        } catch (NoClassDefFoundError | JSONException ignore) {
        }
    }

    /**
     * 角色创建上报
     */
    public static void reportCreateRole(String userId) {
        try {
            if (isDisabled()) {
                return;
            }
            // There is no server record here, so there is no JSON to fail and only
            // NoClassDefFoundError is caught.
            ActionUtils.onCreateRole(userId);
        } catch (NoClassDefFoundError ignore) {
        }
    }

    /**
     * 角色升级上报
     */
    public static void reportLevelUpdate(int level) {
        try {
            if (isDisabled()) {
                return;
            }
            ActionUtils.onUpdateLevel(level);
        } catch (NoClassDefFoundError ignore) {
        }
    }

    /**
     * 登录上报
     */
    public static void reportLogin(String loginMethod, boolean success) {
        try {
            // The log lines run before the disabled check, so every call is logged even when
            // nothing is reported.
            LogUtil.i("上报登录");
            if (isDisabled()) {
                LogUtil.e("不上报或没初始化");
                return;
            }
            ActionUtils.onLogin(loginMethod, success);
            // 同步上报到服务端
            JSONObject params = new JSONObject();
            params.put("type", 4);
            String deviceCode = SdkSession.getInstance().getDeviceCode();
            params.put("deviceCode", deviceCode == null || TextUtils.isEmpty(deviceCode) ? "-" :
                    deviceCode);
            JSONObject msgObj = new JSONObject();
            msgObj.put("refer", SdkSession.getInstance().getSessionKey());
            msgObj.put("event", "login");
            // Uses the same method--result format as register; for example, "guest" and false give
            // "guest--false".
            msgObj.put("method", loginMethod + "--" + success);
            msgObj.put("data",
                    AccountManager.getCurrentCallBackString(BingoSdkCore.getInstance().getActivity()));
            params.put("msg", msgObj.toString());
            WebRequest.postBody(REPORT_URL, params.toString(), true, null);
        } catch (NoClassDefFoundError | JSONException ignore) {
        }
    }

    /**
     * 设置不上报
     */
    public static void setNoReport(int value) {
        // Only 2 disables reporting; any other value, including 0 or 1, re-enables it. This
        // matches the reportEvent == 2 test the other reporters apply to GameConfig.
        if (value == 2) {
            noReport = true;
        } else {
            noReport = false;
        }
    }

}
