package com.quaviro.sdk.interf;

import com.quaviro.sdk.bean.RechargeOptions;
import com.quaviro.sdk.inner.bean.PayOrder;

public interface DataLogger {

    /**
     * Logs one role event under both a base event name and a specific event name.
     */
    void logRoleEvent(final String baseEvent, String event, final int eventKid, final int eventLv, final String description);

    void logRecharge(final RechargeOptions options, final PayOrder order);

    void setUserUniqueID(final String userUniqueId);

    void setEventFlag(String flag, boolean isOpen);

    void setEventFlagOverride(String flag, boolean isOpen);
}
