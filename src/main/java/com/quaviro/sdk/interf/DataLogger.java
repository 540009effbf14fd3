package com.quaviro.sdk.interf;

import com.quaviro.sdk.bean.RechargeOptions;
import com.quaviro.sdk.inner.bean.PayOrder;

public interface DataLogger {

    /**
     * Logs one purchase: the order, what was bought and how many, the amount in fen and the channel.
     */
    void logPurchase(final String orderNumber, String contentName, final int quantity, final int amount, final String channel);

    void logRecharge(final RechargeOptions options, final PayOrder order);

    void setUserUniqueID(final String userUniqueId);

    void logRegister(String channel, boolean isSuccess);

    void logLogin(String channel, boolean isSuccess);
}
