/*
 * Implements DataLogger by passing register, login, user id, purchase, recharge and role events on
 * to ToutiaoReport, which drops each report until its init has run and the current game enables
 * reporting. A pending flag in SessionManager links role creation to the first level update.
 */
package com.quaviro.sdk.channel;

import android.os.Handler;

import com.quaviro.sdk.bean.RechargeOptions;
import com.quaviro.sdk.bean.RoleEventOptions;
import com.quaviro.sdk.inner.bean.PayOrder;
import com.quaviro.sdk.inner.session.SessionManager;
import com.quaviro.sdk.components.utils.StringUtil;
import com.quaviro.sdk.interf.DataLogger;

/**
 * 数据统计
 */
public class ChannelDataLogger implements DataLogger {

    @Override
    public void logRegister(String channel, boolean isSuccess) {
        ToutiaoReport.reportRegister(channel, isSuccess);
    }

    @Override
    public void setUserUniqueID(String userId) {
        ToutiaoReport.setUserId(userId);
    }


    /**
     * contentName fills both content type and content id, the currency is fixed to "¥", and
     * success is always true; orderNumber is used only in ToutiaoReport's own event log.
     */
    @Override
    public void logPurchase(String orderNumber, String contentName, int quantity, int amount, String channel) {
        // amount is in fen.
        ToutiaoReport.reportPurchase(orderNumber, contentName, contentName, null, quantity, channel, "¥", amount, true);
    }


    @Override
    public void logRecharge(RechargeOptions options, PayOrder order) {
        // The unit name fills content type and id, the unit number is the quantity, the item is
        // marked as virtual currency with channel "unknown", and getAmount() goes in as
        // orderAmount, which reportCheckOut divides by 100.
        ToutiaoReport.reportCheckOut(options.getUnitName(), options.getUnitName(), null, options.getUnitNumber(), true, "unknown", "¥", true, options.getAmount());
    }

    @Override
    public void logLogin(String channel, boolean isSuccess) {
        ToutiaoReport.reportLogin(channel, isSuccess);
    }


    public void reportRoleCreate(final RoleEventOptions options) {
        ToutiaoReport.reportRoleCreated(StringUtil.filterNull(options.getRoleName()));
    }


    public void reportRoleLevelUpdate(final RoleEventOptions options) {
        // Only the first level update after a role creation marked pending sends the role-created
        // report, and clearing the flag keeps later updates from repeating it.
        if (SessionManager.getInstance().isRoleCreatePending()) {
            ToutiaoReport.reportRoleCreatedWithFlag(StringUtil.filterNull(options.getRoleName()), true);
            SessionManager.getInstance().setRoleCreatePending(false);
            // The level report waits 3000 ms so it comes after the role-created report; new
            // Handler() binds to the calling thread's Looper, so this must run on a thread that
            // has one.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToutiaoReport.reportLevelUpdate(options.getRoleLevel());
                }
            }, 3000);
        } else {
            ToutiaoReport.reportLevelUpdate(options.getRoleLevel());
        }
    }


    public void reportRoleCustom(RoleEventOptions options) {

    }
}
