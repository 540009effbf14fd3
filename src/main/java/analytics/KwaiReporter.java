/*
 * Forwards registration, activation, role, level, order and payment events to the Kwai TurboAgent
 * SDK once init has configured it. Every report is dropped while noReport is set or initialized is
 * false. A missing Kwai library is caught as NoClassDefFoundError, so the app runs without it.
 * reportPay and reportOrderSubmit divide their amount by 100 before sending it.
 */
package analytics;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.quaviro.sdk.BingoSdkCore;
import com.quaviro.sdk.components.utils.StringUtil;
import com.quaviro.sdk.inner.bean.GameConfig;
import com.kwai.monitor.log.OAIDProxy;
import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;

import java.math.BigDecimal;
import java.math.RoundingMode;

import account.BingoConfig;
import com.quaviro.sdk.inner.util.DeviceUtil;

public class KwaiReporter {
    /**
     * Taken from GameConfig in init, where a reportEvent of 2 disables all reports. No other code
     * here changes it, and when GameConfig or its game is null it keeps its previous value.
     */
    private static boolean noReport = false;
    private static boolean initialized = false;

    /**
     * 是否禁用，不上报点
     */
    private static boolean isDisabled() {
        return noReport || !initialized;
    }

    /**
     * 初始化事件分析
     */
    public static void init(Activity activity) {
        try {
            GameConfig gameConfig = BingoSdkCore.getInstance().getGameConfig();
            if (gameConfig != null && gameConfig.getGame() != null) {
                // A config that says not to report makes init return before TurboAgent.init, so
                // initialized also stays false.
                noReport = gameConfig.getGame().getReportEvent() == 2;
                if (noReport) {
                    Log.i("bingosdk", "快手后台配置不上报事件");
                    return;
                }
            }
            // The OAID is read once here; the proxy below returns this captured value rather than
            // looking it up again.
            String oaid = DeviceUtil.getOaid(activity);
            String appId = BingoConfig.getKsAppId(activity);
            String appName = BingoConfig.getKsAppName(activity);
            String appChannel = BingoConfig.getKsAppChannel(activity);
            // Only appId and appName stop init; appChannel may be empty and is still passed on.
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appName)) {
                Log.i("Bingo_SDK", "快手初始化失败，appId或appName为空");
                return;
            }
            TurboAgent.init(TurboConfig.TurboConfigBuilder.create(activity)
                    .setAppId(appId)
                    .setAppName(appName)
                    .setAppChannel(appChannel)
                    .setEnableDebug(true) // 打开调试
                    .setOAIDProxy(new OAIDProxy() {
                        @Override
                        public String getOAID() {
                            return oaid;
                        }
                    })
                    .build());
            initialized = true;
        } catch (NoClassDefFoundError error) {
            Log.e("bingosdk", "未集成快手SDK");
        }
    }

    /**
     * 注册上报
     */
    public static void reportRegister() {
        try {
            if (isDisabled()) {
                return;
            }
            TurboAgent.onRegister();
        } catch (NoClassDefFoundError ignore) {
        }
    }

    /**
     * 激活上报
     */
    public static void reportAppActive() {
        try {
            if (isDisabled()) {
                return;
            }
            TurboAgent.onAppActive();
        } catch (NoClassDefFoundError ignore) {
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
            TurboAgent.onGameCreateRole(StringUtil.filterNull(userId));
        } catch (NoClassDefFoundError ignore) {
        }
    }

    /**
     * 角色升级上报
     */
    public static void reportUpgradeRole(int level) {
        try {
            if (isDisabled()) {
                return;
            }
            TurboAgent.onGameUpgradeRole(level);
        } catch (NoClassDefFoundError ignore) {
        }
    }

    /**
     * 支付上报
     */
    public static void reportPay(int pay) {
        try {
            if (isDisabled()) {
                return;
            }
            // Converts the amount to a whole number divided by 100, rounding half up. For example,
            // 1999 becomes 19.99 and then 20, 149 becomes 1, 150 becomes 2, and -150 becomes -2.
            // With scale 0, toPlainString has no decimal point, so parseInt accepts the result.
            TurboAgent.onPay(Integer.parseInt(new BigDecimal(pay).divide(new BigDecimal("100.00")
                    , 0, RoundingMode.HALF_UP).toPlainString()));
        } catch (NoClassDefFoundError ignore) {
        }
    }

    /**
     * 订单创建上报
     */
    public static void reportOrderSubmit(int price) {
        try {
            if (isDisabled()) {
                return;
            }
            // Uses the same divide-by-100 rounding as reportPay; for example, 600 becomes 6.
            TurboAgent.onOrderSubmit(Integer.parseInt(new BigDecimal(price).divide(new BigDecimal("100.00"), 0, RoundingMode.HALF_UP).toPlainString()));
        } catch (NoClassDefFoundError ignore) {
        }
    }

}
