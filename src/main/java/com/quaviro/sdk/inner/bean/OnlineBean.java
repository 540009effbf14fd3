/*
 * Carries one online-session snapshot: four long time values, an int limit, two booleans, a
 * message string and two int flags. It does no arithmetic or checks of its own; every value comes
 * in through a setter and goes out through a getter. Each setter returns the same instance, so a
 * caller can fill the whole snapshot in one chained expression and pass it on.
 */
package com.quaviro.sdk.inner.bean;

public class OnlineBean {
    private long startTime;
    private long lastTime;
    private long onlineTime;
    private long overTime;
    private boolean showBox;
    private boolean continueGame;
    /**
     * An int, unlike the four long time fields, so a value taken from one of those needs an
     * explicit narrowing cast to be stored here.
     */
    private int limitTime;
    private String realNameMsg;
    /**
     * Kept as an int, not a boolean, and handed out unchanged by isForceRealName, so callers
     * decide which numbers count as set.
     */
    private int forceRealName;
    /**
     * Same int treatment as forceRealName; isForceBindMobile returns the raw number.
     */
    private int forceBindMobile;


    public long getLastTime() {
        return lastTime;
    }

    public int getLimitTime() {
        return limitTime;
    }

    public long getOnlineTime() {
        return onlineTime;
    }

    public long getOverTime() {
        return overTime;
    }

    public String getRealNameMsg() {
        return realNameMsg;
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean isContinueGame() {
        return continueGame;
    }

    /**
     * Despite the is prefix this returns the stored int, zero until setForceBindMobile is called.
     */
    public int isForceBindMobile() {
        return forceBindMobile;
    }

    public int isForceRealName() {
        return forceRealName;
    }

    public boolean isShowBox() {
        return showBox;
    }

    /**
     * Returning this lets setters chain, e.g. new OnlineBean().setShowBox(true).setLimitTime(60).
     */
    public OnlineBean setContinueGame(boolean continueGame) {
        this.continueGame = continueGame;
        return this;
    }

    public OnlineBean setForceBindMobile(int forceBindMobile) {
        this.forceBindMobile = forceBindMobile;
        return this;
    }

    public OnlineBean setForceRealName(int forceRealName) {
        this.forceRealName = forceRealName;
        return this;
    }

    public OnlineBean setLastTime(long lastTime) {
        this.lastTime = lastTime;
        return this;
    }

    public OnlineBean setLimitTime(int limitTime) {
        this.limitTime = limitTime;
        return this;
    }

    public OnlineBean setOnlineTime(long onlineTime) {
        this.onlineTime = onlineTime;
        return this;
    }

    public OnlineBean setOverTime(long overTime) {
        this.overTime = overTime;
        return this;
    }

    public OnlineBean setRealNameMsg(String realNameMsg) {
        this.realNameMsg = realNameMsg;
        return this;
    }

    public OnlineBean setShowBox(boolean showBox) {
        this.showBox = showBox;
        return this;
    }

    public OnlineBean setStartTime(long startTime) {
        this.startTime = startTime;
        return this;
    }

    @Override
    public String toString() {
        // realNameMsg is printed without quotes, so a null message shows as the bare word null.
        return "OnlineBean{" +
                "startTime=" + startTime +
                ", lastTime=" + lastTime +
                ", onlineTime=" + onlineTime +
                ", overTime=" + overTime +
                ", showBox=" + showBox +
                ", continueGame=" + continueGame +
                ", limitTime=" + limitTime +
                ", realNameMsg=" + realNameMsg +
                ", forceRealName=" + forceRealName +
                ", forceBindMobile=" + forceBindMobile +
                '}';
    }
}
