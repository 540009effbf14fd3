/*
 * Creates payment orders on the server, hands each one to the payment side, and then handles
 * purchase reporting. placeOrder shows a loading dialog stored on the core, posts the order
 * parameters, and on success sends payment through the core's platform SDK or its channel SDK. It
 * then takes one of three reporting paths: an order report through the channel data logger, a pay
 * report through core.reportPay, or none. checkReportControl asks the server whether a paid order
 * should be reported. Approval, failure and error all lead to onOrderReady, which records the
 * order in SessionManager's orderReportFlags and logs the recharge; failure and error also send an
 * abnormal-report event.
 */
package com.quaviro.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.quaviro.sdk.bean.RechargeOptions;
import com.quaviro.sdk.constants.ApiStatusCode;
import com.quaviro.sdk.inner.bean.Account;
import com.quaviro.sdk.inner.bean.Game;
import com.quaviro.sdk.inner.bean.PayOrder;
import com.quaviro.sdk.inner.bean.ReportControl;
import com.quaviro.sdk.inner.session.SessionManager;
import com.quaviro.sdk.inner.util.AccountUtil;
import com.quaviro.sdk.inner.util.BaseParamsUtil;
import com.quaviro.sdk.inner.util.DialogManager;
import com.quaviro.sdk.inner.util.LogUtil;
import com.quaviro.sdk.inner.util.ResourceManager;
import com.quaviro.sdk.inner.util.ToastUtil;
import com.quaviro.sdk.interf.SdkInterface;
import com.quaviro.sdk.log.EventLog;
import com.quaviro.sdk.view.BaseDialog;
import com.quaviro.sdk.web.AccountVerifyHelper;
import com.quaviro.sdk.web.ApiUrls;
import com.quaviro.sdk.web.JsonCallback;
import com.quaviro.sdk.web.WebRequest;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.json.JSONObject;

public class OrderManager {

    /**
     * Shared core whose loadingDialog, platformSdk and channelSdk fields are read and written
     * here.
     */
    private final BingoSdkCore core;

    public static OrderManager create(BingoSdkCore core) {
        return new OrderManager(core);
    }

    public OrderManager(BingoSdkCore core) {
        this.core = core;
    }

    /**
     * 下单
     */
    protected void placeOrder(final Activity activity, final RechargeOptions options) {
        // Stored on the core so that every callback branch below can close it through
        // core.dismissLoadingDialog.
        core.loadingDialog = DialogManager.getInstance().showLoadingDialog(activity, "请稍后");
        final JSONObject params = BaseParamsUtil.buildOrderParams(activity, options);
        WebRequest.post(activity, ApiUrls.CREATE_ORDER, params, new JsonCallback<PayOrder>(PayOrder.class) {
            @Override
            public void onFail(int code, String msg) {
                SessionManager.getInstance().notifyDebugResult(ApiUrls.CREATE_ORDER, params, msg);
                core.dismissLoadingDialog();
                // A pay-limit answer shows the anti-addiction tip, passing whether the account
                // still lacks real-name verification. The tip's real-name button opens the
                // verification dialog. Without a current account or a dialog, nothing else
                // happens.
                if (code == ApiStatusCode.CODE_PAY_LIMITED) {
                    Account account = AccountUtil.getCurrentAccount(activity);
                    if (account == null) {
                        return;
                    }
                    BaseDialog dialog = DialogManager.getInstance().showAntiAddictionTip(activity, msg, !account.isRealName());
                    if (dialog == null) {
                        return;
                    }
                    dialog.setOnClickListener(ResourceManager.getId(activity, "btn_realName"), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AccountVerifyHelper.showRealNameDialog(activity, false, true);
                        }
                    });
                } else {
                    ToastUtil.showShortToast(activity, "下单失败: " + msg);
                }
            }

            @Override
            public void onError(int code, String msg) {
                SessionManager.getInstance().notifyDebugResult(ApiUrls.CREATE_ORDER, params, msg);
                core.dismissLoadingDialog();
                ToastUtil.showShortToast(activity, "下单错误: " + msg);
            }

            @Override
            public void onSuccess(int code, PayOrder order) {
                core.dismissLoadingDialog();
                if (order == null) {
                    ToastUtil.showShortToast(activity, "创建订单失败");
                    return;
                }
                // The amount requested in the options replaces the server's value, so the report
                // amount below comes from the request.
                order.setAmount(options.getAmount());
                LogUtil.i("订单信息: " + order);
                SessionManager.getInstance().notifyDebugResult(ApiUrls.CREATE_ORDER, params, order);

                // Platform-paid orders skip the channel SDK entirely. Other orders stop here when
                // no channel SDK exists, so no report is made for them.
                if (order.isPlatformPay()) {
                    core.platformSdk.pay(activity, options, order);
                } else {
                    SdkInterface sdk = core.channelSdk;
                    if (sdk == null) {
                        ToastUtil.showShortToast(activity, "渠道实现为空,无法支付");
                        LogUtil.e("渠道实现为空,无法支付");
                        return;
                    }
                    sdk.pay(activity, options, order);
                }

                if (order.isNeedOrderReport()) {
                    if (core.channelSdk != null) {
                        Game game = SessionManager.getInstance().getGame();
                        int amount = order.getAmount();
                        int reportRatio = game.getReportRatio();
                        if (reportRatio > 0) {
                            // Scales the amount by reportRatio percent. The ratio is rounded to 2
                            // decimals, and the result to a whole number, both HALF_UP. For
                            // example, ratio 50 and amount 999 give 0.50 × 999 = 499.50, which
                            // becomes 500. Ratio 50 and amount 150 give 75, which the floor below
                            // raises to 100. A ratio of 0 or less leaves the amount unscaled and
                            // unfloored.
                            amount = Integer.parseInt(new BigDecimal(reportRatio).divide(new BigDecimal("100.00"), 2, RoundingMode.HALF_UP).multiply(new BigDecimal(amount)).setScale(0, RoundingMode.HALF_UP).toPlainString());
                            if (amount < 100) {
                                amount = 100;
                            }
                        }
                        LogUtil.i("下单上报: " + order.getOrderNumber() + " 金额: " + amount + " 分");
                        core.channelSdk.getDataLogger().logPurchase(order.getOrderNumber(), options.getUnitName(), options.getRatio(), amount, "unknown");
                    }
                } else if (order.isNeedPayReport()) {
                    LogUtil.i("当前订单不走下单上报,执行付费上报逻辑");
                    core.reportPay(activity, order, options);
                } else {
                    Log.i(LogUtil.getDefaultTag(), "Order: " + order.getOrderNumber() + " report ignored");
                }
            }

        });
    }

    /**
     * Runs for every result of checkReportControl except a server decline. When reported is false
     * (the check failed or gave no data), the order is still flagged true and an abnormal report
     * is sent as well.
     */
    private void onOrderReady(PayOrder payOrder, RechargeOptions rechargeOptions, boolean reported) {
        // orderReportFlags marks the order true once ready. It is false when the server declines
        // reporting.
        SessionManager.getInstance().orderReportFlags.put(payOrder.getOrderNumber(), true);
        if (!reported) {
            reportAbnormal(payOrder, rechargeOptions);
        }
        SdkInterface sdk = core.channelSdk;
        if (sdk != null) {
            // The recharge is logged only when a channel SDK exists. The flag and any abnormal
            // report are written either way.
            sdk.getDataLogger().logRecharge(rechargeOptions, payOrder);
        }
    }

    /**
     * 检测是否上报
     */
    protected void checkReportControl(final Activity activity, final PayOrder payOrder, final RechargeOptions rechargeOptions) {
        // Base parameters plus adTrack 4 and the order number go in the report-control request.
        final JSONObject params = BaseParamsUtil.buildBaseParams(activity);
        try {
            params.put("adTrack", 4);
            params.put("orderNumber", payOrder.getOrderNumber());
        } catch (Exception e) {

        }
        WebRequest.postBody(ApiUrls.REPORT_CONTROL, params.toString(), true, new JsonCallback<ReportControl>(ReportControl.class) {
            @Override
            public void onSuccess(int code, ReportControl control) {
                // An answer without data cannot say whether to report, so it counts as a failure.
                if (control == null) {
                    // Going through onFail means the order is still flagged and logged, with an
                    // abnormal report.
                    onFail(code, "是否上报: 无数据");
                    return;
                }
                LogUtil.i("是否上报, 订单号:" + payOrder.getOrderNumber() + "-->" + control.isReport());
                if (control.isReport()) {
                    onOrderReady(payOrder, rechargeOptions, true);
                } else {
                    // On a decline the order is flagged false and nothing is logged to the
                    // channel.
                    SessionManager.getInstance().orderReportFlags.put(payOrder.getOrderNumber(), false);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                // Failure and error are handled the same way: the order is treated as ready but
                // not reported.
                onOrderReady(payOrder, rechargeOptions, false);
            }

            @Override
            public void onError(int code, String msg) {
                onOrderReady(payOrder, rechargeOptions, false);
            }
        });
    }

    // 异常上报
    private void reportAbnormal(final PayOrder payOrder, final RechargeOptions rechargeOptions) {
        // Uses the core singleton's context, since no activity is passed in. The userId goes in
        // only when an account is signed in. The ext object is sent as a JSON string nested in the
        // parameters.
        Context context = BingoSdkCore.getInstance().getContext();
        JSONObject params = BaseParamsUtil.buildBaseParams(context);
        try {
            Account account = AccountUtil.getCurrentAccount(context);
            if (account != null) {
                params.put("userId", account.getUid());
            }
            params.put("orderNumber", payOrder.getOrderNumber());

            JSONObject ext = new JSONObject();
            ext.put("refer", SessionManager.getInstance().getChannelCode());
            ext.put("name", rechargeOptions.getUnitName());
            ext.put("amount", rechargeOptions.getAmount());
            params.put("ext", ext.toString());
        } catch (Exception e) {
        }
        EventLog.newInstance().log(context, "abnormalReport", params);
    }
}
