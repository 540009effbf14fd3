package com.quaviro.sdk.inner.bean;

/**
 * The game's settings from the init response.
 */
public class Game {
    /**
     * 1 shows vouchers even before real-name verification, 2 prompts for real name once a day,
     * 3 prompts every time.
     */
    private int realNameType;
    /**
     * 1 forces real-name verification, 0 does not.
     */
    private int forceRealName;
    /**
     * 2 prompts to bind a mobile once a day, 3 prompts every time.
     */
    private int bindMobileType;
    /**
     * Percent of an order's amount that is reported to the ad channels.
     */
    private int reportRatio;
    /**
     * 2 turns event reporting off; any other value leaves it on.
     */
    private int reportEvent;
    private boolean showFloatWindows;
    /**
     * Secret for one-key mobile login; empty disables it.
     */
    private String aliSecretKey;

    public String getAliSecretKey() {
        return aliSecretKey;
    }

    public int getBindMobileType() {
        return bindMobileType;
    }

    /**
     * The raw 0/1 value; isForceRealName() gives it as a boolean.
     */
    public int getForceRealName() {
        return forceRealName;
    }

    public int getRealNameType() {
        return realNameType;
    }

    public int getReportEvent() {
        return reportEvent;
    }

    public int getReportRatio() {
        return reportRatio;
    }

    public boolean isForceRealName() {
        return forceRealName == 1;
    }

    public boolean isReportEvent() {
        return reportEvent != 2;
    }

    public boolean isShowFloatWindows() {
        return showFloatWindows;
    }

    public void setReportEvent(int reportEvent) {
        this.reportEvent = reportEvent;
    }
}
