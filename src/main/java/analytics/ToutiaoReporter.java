/*
 * Wraps the ByteDance AppLog SDK: init reads the game config and the Rangers app ID, then starts
 * AppLog. The report methods map login, register, checkout, purchase, role, level and user-ID
 * calls onto GameReportHelper and AppLog. Each of these returns early while noReport is set or
 * initialized is false, but reportResume and reportPause skip that check. A missing SDK raises
 * NoClassDefFoundError, which the SDK-calling methods catch, so the app runs without the SDK.
 */
package analytics;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.quaviro.sdk.BingoSdkCore;
import com.quaviro.sdk.components.utils.StringUtil;
import com.quaviro.sdk.inner.bean.GameConfig;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;

import java.math.BigDecimal;
import java.math.RoundingMode;

import account.BingoConfig;

public class ToutiaoReporter {
    /**
     * Set from GameConfig (reportEvent == 2) in init and not changed elsewhere here; it keeps its
     * previous value when there is no game config.
     */
    private static boolean noReport = false;
    /**
     * True only after AppLog.init returns, and never reset.
     */
    private static boolean initialized = false;

    /**
     * 是否禁用
     */
    private static boolean isDisabled() {
        return noReport || !initialized;
    }

    /**
     * 初始化
     */
    public static void init(Activity activity) {
        try {
            GameConfig gameConfig = BingoSdkCore.getInstance().getGameConfig();
            if (gameConfig != null && gameConfig.getGame() != null) {
                // When the config disables reporting, init stops before AppLog.init and
                // initialized stays false, so all gated reports are skipped.
                noReport = gameConfig.getGame().getReportEvent() == 2;
                if (noReport) {
                    Log.i("bingosdk", "toutiao no report");
                    return;
                }
            }
            String appId = BingoConfig.getRangersAppId(activity);
            // Only the app ID is required; a null or empty channel is passed to InitConfig as it
            // is.
            if (TextUtils.isEmpty(appId)) {
                Log.i("Bingo_sdk", "头条appid为空");
                return;
            }
            String appChannel = BingoConfig.getRangersAppChannel(activity);
            InitConfig config = new InitConfig(appId, appChannel);
            config.setEnablePlay(true);
            AppLog.init(activity, config);
            initialized = true;
        } catch (NoClassDefFoundError error) {
            Log.i("bingo","Toutiao sdk not found");
        }
    }

    /**
     * 登录上报
     */
    public static void reportLogin(String method, boolean success) {
        try {
            if (isDisabled()) {
                return;
            }
            GameReportHelper.onEventLogin(method, success);
        } catch (NoClassDefFoundError ignore) {
        }
    }

    /**
     * 注册上报
     */
    public static void reportRegister(String method, boolean success, boolean ifAutoActive) {
        try {
            if (isDisabled()) {
                return;
            }
            GameReportHelper.onEventRegister(method, success);
        } catch (NoClassDefFoundError ignore) {
        }
    }
    /**
     * Shorthand that passes false for ifAutoActive.
     */
    public static void reportRegisterSimple(String method, boolean success) {
        reportRegister(method, success, false);
    }

    /**
     * 充值支付上报
     */
    public static void reportPurchase(String orderId, String productId, String productType, int quantity,
                                      String payChannel, String currencyType,
                                      int totalPrice, boolean paySuccess) {
        try {
            if (isDisabled()) {
                return;
            }
            // totalPrice is divided by 100 and rounded half up, so 1999 becomes 20 and 149 becomes
            // 1. In the SDK's argument order, paySuccess comes before the amount.
            GameReportHelper.onEventPurchase(orderId, productId, productType, quantity, payChannel, currencyType
                    , paySuccess,
                    Integer.parseInt(new BigDecimal(totalPrice).divide(new BigDecimal("100.00"), 0,
                            RoundingMode.HALF_UP).toPlainString()));
        } catch (NoClassDefFoundError ignore) {
        }
    }

    /**
     * 订单创建上报
     */
    public static void reportCheckout(String orderId, String productId, String productType, int quantity,
                                      boolean paySuccess, String payChannel, String currencyType,
                                      boolean checkoutSuccess, int totalPrice) {
        try {
            if (isDisabled()) {
                return;
            }
            // Uses the same divide-by-100 rounding as reportPurchase, so 600 becomes 6; the two
            // success flags are passed through separately.
            GameReportHelper.onEventCheckOut(orderId, productId, productType, quantity, paySuccess, payChannel
                    , currencyType, checkoutSuccess,
                    Integer.parseInt(new BigDecimal(totalPrice).divide(new BigDecimal("100.00"), 0,
                            RoundingMode.HALF_UP).toPlainString()));
        } catch (NoClassDefFoundError ignore) {
        }
    }

    /**
     * 角色创建上报
     */
    public static void reportCreateRole(String roleId, boolean isCreateSuccess) {
        try {
            if (isDisabled()) {
                return;
            }
            GameReportHelper.onEventCreateGameRole(StringUtil.filterNull(roleId));
        } catch (NoClassDefFoundError ignore) {
        }
    }

    /**
     * Passes false for isCreateSuccess.
     */
    public static void reportCreateRoleDefault(String roleId) {
        reportCreateRole(roleId, false);
    }

    /**
     * 角色等级上报
     */
    public static void reportLevelUpdate(int level) {
        try {
            if (isDisabled()) {
                return;
            }
            GameReportHelper.onEventUpdateLevel(level);
        } catch (NoClassDefFoundError ignore) {
        }
    }

    /**
     * 用户唯一标识上报
     */
    public static void setUserId(String accountId) {
        try {
            if (isDisabled()) {
                return;
            }
            // Gated by isDisabled, so an ID set before init, or while reporting is off, is not
            // passed to AppLog.
            AppLog.setUserUniqueID(accountId);
        }  catch (NoClassDefFoundError ignore) {
        }
    }

    /**
     * 页面恢复上报
     */
    public static void reportResume(Activity activity) {
        try {
            // There is no isDisabled check here, so AppLog.onResume is called even when init
            // returned early or reporting is off.
            AppLog.onResume(activity);
        }  catch (NoClassDefFoundError ignore) {
        }
    }

    /**
     * 页面暂停上报
     */
    public static void reportPause(Activity activity) {
        try {
            // Mirrors reportResume and likewise skips the isDisabled check.
            AppLog.onPause(activity);
        }  catch (NoClassDefFoundError ignore) {
        }
    }

}
