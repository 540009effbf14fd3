package com.quaviro.sdk.inner.bean;

import com.quaviro.sdk.components.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A locally saved account: one row of the "account" table. It is never sent by the server.
 * Setters return this so calls can be chained.
 */
public class Account {
    private int _id;
    private String uid;
    /**
     * AES cipher text of the password under a key derived from p_key, or "" when no password is
     * kept.
     */
    private String password;
    private String p_key;
    private String game;
    private String token;
    private String nickName;
    private boolean realName;
    private boolean bindPhone;
    private String showingUid;
    /**
     * 1 when showingUid is a mobile number (11 characters), 2 otherwise.
     */
    private int showingType;
    private boolean deleted;
    /**
     * Epoch milliseconds after which the token is no longer used for silent login.
     */
    private long tokenExpired;

    /**
     * The JSON string handed to the game on login and account change. The game requires "token"
     * (string) and "isRealName" (boolean); a null uid or token is sent as "".
     */
    public String getCallBackString() {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", StringUtil.filterNull(uid));
            json.put("token", StringUtil.filterNull(token));
            json.put("isRealName", realName);
        } catch (JSONException ignored) {

        }
        return json.toString();
    }

    public String getGame() {
        return game;
    }

    public String getNickName() {
        return nickName;
    }

    public String getP_key() {
        return p_key;
    }

    public String getPassword() {
        return password;
    }

    public String getShowingUid() {
        return showingUid;
    }

    public int getShowingType() {
        return showingType;
    }

    public String getToken() {
        return token;
    }

    public long getTokenExpired() {
        return tokenExpired;
    }

    public String getUid() {
        return uid;
    }

    public boolean isBindPhone() {
        return bindPhone;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isRealName() {
        return realName;
    }

    public Account set_id(int _id) {
        this._id = _id;
        return this;
    }

    public Account setBindPhone(boolean bindPhone) {
        this.bindPhone = bindPhone;
        return this;
    }

    public Account setDeleted(boolean deleted) {
        this.deleted = deleted;
        return this;
    }

    public Account setGame(String game) {
        this.game = game;
        return this;
    }

    public Account setNickName(String nickName) {
        this.nickName = nickName;
        return this;
    }

    public Account setP_key(String p_key) {
        this.p_key = p_key;
        return this;
    }

    public Account setPassword(String password) {
        this.password = password;
        return this;
    }

    public Account setRealName(boolean realName) {
        this.realName = realName;
        return this;
    }

    public Account setShowingType(int showingType) {
        this.showingType = showingType;
        return this;
    }

    public Account setShowingUid(String showingUid) {
        this.showingUid = showingUid;
        return this;
    }

    public Account setToken(String token) {
        this.token = token;
        return this;
    }

    public Account setTokenExpired(long tokenExpired) {
        this.tokenExpired = tokenExpired;
        return this;
    }

    public Account setUid(String uid) {
        this.uid = uid;
        return this;
    }

    /**
     * Used in log lines, so password, p_key and token are left out.
     */
    @Override
    public String toString() {
        return "Account{" +
                "_id=" + _id +
                ", uid='" + uid + '\'' +
                ", game='" + game + '\'' +
                ", nickName='" + nickName + '\'' +
                ", realName=" + realName +
                ", bindPhone=" + bindPhone +
                ", showingUid='" + showingUid + '\'' +
                ", showingType=" + showingType +
                ", deleted=" + deleted +
                ", tokenExpired=" + tokenExpired +
                '}';
    }
}
