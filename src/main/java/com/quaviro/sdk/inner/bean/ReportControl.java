package com.quaviro.sdk.inner.bean;

public class ReportControl {
    /**
     * True when the purchase should be reported to the ad channels.
     */
    private boolean report;

    public boolean isReport() {
        return report;
    }
}
