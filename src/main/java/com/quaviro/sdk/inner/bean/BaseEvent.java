/*
 * Mutable holder for the fields of one reported event: app, channel, device, location, user
 * session and order data. Every field starts as null. The Integer and Boolean wrappers let an
 * unset number or flag stay null instead of defaulting to 0 or false. Values go in through plain
 * setters and come out through getters, with no checks or conversion.
 */
package com.quaviro.sdk.inner.bean;

/**
 * The class does not override toString. String concatenation of an instance, as in
 * BingoEventLog.toString, therefore shows only the class name and hash code, not the field values.
 */
public class BaseEvent {
    private String appNumber; //	游戏编码
    private String channelNumber;//	渠道号
    private String city;//	城市
    private String deviceCode; //	设备码
    private Integer deviceSdkInt;//	设备Android SDK int值
    private String deviceType;//	设备类型
    private String ext; //	扩展json
    private String ip;//	ip地址
    private String msg; //	消息
    private String number;//	事件编码
    private String orderNumber;//	订单号
    private String provinces;//	省份
    private Integer sdkVersionInt;//	渠道开放sdk版本号
    private Boolean simulator;//	是否是模拟器
    private String teamCompanyNumber;//	团队公司编码
    private String timeZone;//	时区
    private String token;//	用户登录令牌
    private String userId;//	用户登录id

    public String getAppNumber() {
        return appNumber;
    }

    public String getChannelNumber() {
        return channelNumber;
    }

    public String getCity() {
        return city;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    /**
     * Returns null until setDeviceSdkInt is called with a value; unboxing that null into an int
     * throws NullPointerException, so check it first.
     */
    public Integer getDeviceSdkInt() {
        return deviceSdkInt;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getExt() {
        return ext;
    }

    public String getIp() {
        return ip;
    }

    public String getMsg() {
        return msg;
    }

    public String getNumber() {
        return number;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getProvinces() {
        return provinces;
    }

    /**
     * Same null rule as getDeviceSdkInt: check for null before unboxing into an int.
     */
    public Integer getSdkVersionInt() {
        return sdkVersionInt;
    }

    /**
     * Null when setSimulator was never called.
     */
    public Boolean getSimulator() {
        return simulator;
    }

    public String getTeamCompanyNumber() {
        return teamCompanyNumber;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }


    public void setAppNumber(String appNumber) {
        this.appNumber = appNumber;
    }

    public void setChannelNumber(String channelNumber) {
        this.channelNumber = channelNumber;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public void setDeviceSdkInt(Integer deviceSdkInt) {
        this.deviceSdkInt = deviceSdkInt;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public void setProvinces(String provinces) {
        this.provinces = provinces;
    }

    public void setSdkVersionInt(Integer sdkVersionInt) {
        this.sdkVersionInt = sdkVersionInt;
    }

    /**
     * Takes a primitive boolean, so once this is called the field can never return to null. Among
     * the wrapper fields, this is the only setter that takes a primitive.
     */
    public void setSimulator(boolean simulator) {
        this.simulator = simulator;
    }

    public void setTeamCompanyNumber(String teamCompanyNumber) {
        this.teamCompanyNumber = teamCompanyNumber;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
