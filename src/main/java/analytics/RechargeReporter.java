/*
 * Ties the three ad reporters to the order lifecycle. reportRechargeWithControl asks the server
 * whether an order may be reported. reportRecharge then sends a checkout event to Toutiao, GDT and
 * Kwai and marks the order pending. reportPaySuccess later sends the purchase events only for
 * orders still marked pending, then removes them. State lives in one lazily created singleton
 * whose noReport flag is fixed when it is constructed.
 */
package analytics;

import android.content.Context;
import android.util.Log;

import com.quaviro.sdk.BingoSdkCore;
import com.quaviro.sdk.bean.RechargeOptions;
import com.quaviro.sdk.inner.util.LogUtil;
import com.quaviro.sdk.inner.bean.GameConfig;
import com.quaviro.sdk.inner.bean.ReportControl;

import java.util.HashMap;

import com.quaviro.sdk.inner.util.BaseParamsUtil;
import account.BingoConfig;
import com.quaviro.sdk.web.ApiUrls;
import com.quaviro.sdk.web.WebRequest;
import com.quaviro.sdk.web.JsonCallback;

import org.json.JSONObject;

public class RechargeReporter {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile RechargeReporter instance;
    /**
     * 是否不上报
     */
    private boolean noReport = false;
    /**
     * 待上报的订单
     */
    private HashMap<String, Boolean> pendingOrders = new HashMap<>();

    /**
     * noReport is read once from GameConfig here. If the singleton is created before the config is
     * available, noReport stays false for the life of the process.
     */
    private RechargeReporter() {
        GameConfig gameConfig = BingoSdkCore.getInstance().getGameConfig();
        if (gameConfig != null && gameConfig.getGame() != null) {
            noReport = gameConfig.getGame().getReportEvent() == 2;
            if (noReport) {
                Log.i("bingosdk", "toutiao no report");
            }
        }
    }

    /**
     * 获取实例
     */
    public static RechargeReporter getInstance() {
        // The first check avoids locking once the instance exists. The second, made under the
        // lock, stops two threads that both saw null from building two instances.
        if (instance == null) {
            synchronized (RechargeReporter.class) {
                if (instance == null) {
                    instance = new RechargeReporter();
                }
            }
        }
        return instance;
    }

    /**
     * 上报充值
     */
    private void reportRecharge(Context context, String orderId, RechargeOptions options) {
        // 将订单加入待完成列表
        pendingOrders.put(orderId, true);
        // Toutiao and Kwai divide this amount by 100, so 600 is reported as 6. The unit name fills
        // the orderId and productId slots for Toutiao and GDT. The real orderId reaches GDT only
        // as extraInfo, which GdtReporter sends to the server as data.
        int coin = options.getAmount();
        // 上报点位
        ToutiaoReporter.reportCheckout(options.getUnitName(), options.getUnitName(), null,
                options.getUnitNumber(), true,
                BingoConfig.getChannelId(context), "¥", true,
                coin);
        GdtReporter.reportCheckout(options.getUnitName(), options.getUnitName(), null,
                options.getUnitNumber(), true,
                options.getUnitName(), "CNY", true, orderId);
        KwaiReporter.reportOrderSubmit(coin);
    }

    /**
     * 上报支付成功
     */
    public void reportPaySuccess(String orderId, String subject, int needPayAmount, int coin, String accountId) {
        // With noReport set, no purchase events are sent and any pending entries are left in the
        // map.
        if (noReport) {
            return;
        }
        // true means checkout was reported, false means the control check refused it, and null
        // means no checkout was seen for this ID. Only true proceeds, and false entries stay in
        // the map.
        Boolean isPending = pendingOrders.get(orderId);
        if (isPending != null && isPending) {
            // 上报支付成功点位
            ToutiaoReporter.reportPurchase(subject, subject, null, needPayAmount, accountId, "¥", coin, true);
            GdtReporter.reportPurchase(subject, subject, null, needPayAmount, accountId, "CNY", coin, true, orderId);
            KwaiReporter.reportPay(coin);
            // 移除待上报订单
            pendingOrders.remove(orderId);
        }
    }

    /**
     * 订单充值控管上报
     */
    public void reportRechargeWithControl(final Context context, final String orderId, final RechargeOptions options) {
        if (noReport) {
            return;
        }
        // adTrack 4 and the order number are added to the common base parameters; if a put fails,
        // the request still goes out without them.
        JSONObject params = BaseParamsUtil.getBaseParams(context);
        try {
            params.put("adTrack", 4);
            params.put("orderNumber", orderId);
        } catch (Exception ignore) {
        }
        WebRequest.postBody(ApiUrls.REPORT_CONTROL, params.toString(), true,
                new JsonCallback<ReportControl>(ReportControl.class) {
                    @Override
                    public void onSuccess(int code, ReportControl obj) {
                        LogUtil.i("是否上报: " + (obj == null || obj.isReport()));
                        // false stores the order as not pending, so reportPaySuccess later skips
                        // it. An answer without data reports, as failure and error do.
                        if (obj == null || obj.isReport()) {
                            // 上报充值点位
                            reportRecharge(context, orderId, options);
                        } else {
                            // 标记订单不上报
                            pendingOrders.put(orderId, false);
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // 上报充值点位
                        reportRecharge(context, orderId, options);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // 上报充值点位
                        reportRecharge(context, orderId, options);
                    }
                });
    }



}
