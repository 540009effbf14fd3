/*
 * Holds the role fields a game reports at role events, as plain values with getters and chained
 * setters; nothing here validates or converts them, so unset ints read 0 and unset strings read
 * null.
 */
package com.quaviro.sdk.bean;

/**
 * The role data the game reports on role create, enter and level-up. Setters return this so calls
 * can be chained.
 */
public class RoleEventOptions {
    private String serverId;
    private String serverName;
    private String roleName;
    private String roleId;
    private int roleLevel;
    /**
     * Amount of game currency the role holds.
     */
    private int balance;
    /**
     * vip and party are free-form strings; no method in this class interprets them.
     */
    private String vip;
    private String party;
    /**
     * Both times are kept as strings exactly as the caller gives them; no method here parses or
     * formats them.
     */
    private String roleCreateTime;
    private String roleLevelUpTime;

    public int getBalance() {
        return balance;
    }

    public String getParty() {
        return party;
    }

    public String getRoleCreateTime() {
        return roleCreateTime;
    }

    public String getRoleId() {
        return roleId;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public String getRoleLevelUpTime() {
        return roleLevelUpTime;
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

    public String getVip() {
        return vip;
    }

    /**
     * Stores the currency amount as given, with no range check; 0 stands for a role holding none.
     */
    public RoleEventOptions setBalance(int balance) {
        this.balance = balance;
        return this;
    }

    public RoleEventOptions setParty(String party) {
        this.party = party;
        return this;
    }

    public RoleEventOptions setRoleCreateTime(String roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
        return this;
    }

    public RoleEventOptions setRoleId(String roleId) {
        this.roleId = roleId;
        return this;
    }

    public RoleEventOptions setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
        return this;
    }

    public RoleEventOptions setRoleLevelUpTime(String roleLevelUpTime) {
        this.roleLevelUpTime = roleLevelUpTime;
        return this;
    }

    public RoleEventOptions setRoleName(String roleName) {
        this.roleName = roleName;
        return this;
    }

    public RoleEventOptions setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    public RoleEventOptions setServerName(String serverName) {
        this.serverName = serverName;
        return this;
    }

    public RoleEventOptions setVip(String vip) {
        this.vip = vip;
        return this;
    }
}
