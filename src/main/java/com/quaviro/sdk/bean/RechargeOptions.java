/*
 * Carries a game's pay request as plain fields with getters and chained setters; no method checks
 * or converts a value, so unset ints read 0 and unset strings read null.
 */
package com.quaviro.sdk.bean;

/**
 * A pay request from the game. Setters return this so calls can be chained.
 */
public class RechargeOptions {
    /**
     * In fen (1/100 yuan).
     */
    private int amount;
    private String unitName;
    /**
     * The game's own order id.
     */
    private String orderId;
    private int unitNumber;
    private int ratio;
    private String ext;
    private String serverId;
    private String serverName;
    private String roleName;
    private int roleLevel;
    private String roleId;

    /**
     * Returns fen as stored: a 6.00 yuan order set with setAmount(600) reads back 600.
     */
    public int getAmount() {
        return amount;
    }

    public String getExt() {
        return ext;
    }

    public String getOrderId() {
        return orderId;
    }

    public int getRatio() {
        return ratio;
    }

    public String getRoleId() {
        return roleId;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getUnitName() {
        return unitName;
    }

    public int getUnitNumber() {
        return unitNumber;
    }

    /**
     * Takes fen, not yuan, so 6 yuan is passed as 600; the value is stored as given.
     */
    public RechargeOptions setAmount(int amount) {
        this.amount = amount;
        return this;
    }

    /**
     * ext is kept as an opaque string; nothing in this class reads or parses it.
     */
    public RechargeOptions setExt(String ext) {
        this.ext = ext;
        return this;
    }

    public RechargeOptions setOrderId(String orderId) {
        this.orderId = orderId;
        return this;
    }

    public RechargeOptions setRatio(int ratio) {
        this.ratio = ratio;
        return this;
    }

    public RechargeOptions setRoleId(String roleId) {
        this.roleId = roleId;
        return this;
    }

    public RechargeOptions setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
        return this;
    }

    public RechargeOptions setRoleName(String roleName) {
        this.roleName = roleName;
        return this;
    }

    public RechargeOptions setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    public RechargeOptions setServerName(String serverName) {
        this.serverName = serverName;
        return this;
    }

    public RechargeOptions setUnitName(String unitName) {
        this.unitName = unitName;
        return this;
    }

    public RechargeOptions setUnitNumber(int unitNumber) {
        this.unitNumber = unitNumber;
        return this;
    }
}
