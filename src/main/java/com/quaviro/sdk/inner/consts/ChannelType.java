/*
 * Lists the channels, each pairing a short channel name with the fully qualified name of the class
 * that implements it. Code elsewhere can look up a channel by name and load its class by
 * reflection, so each string must match a real class.
 */
package com.quaviro.sdk.inner.consts;

public enum ChannelType {
    /** 默认渠道*/
    PURE("pure", "com.quaviro.sdk.impl.ChannelImplBingo"),

    TT("tt", "com.quaviro.sdk.channel.ChannelTt"),

    /** OPPO渠道*/
    OPPO("oppo", "com.quaviro.sdk.channel.ChannelOppo"),

    GDT("gdt", "com.quaviro.sdk.channel.ChannelGdt"),

    KS("ks", "com.quaviro.sdk.channel.ChannelKs");

    /** 渠道名称*/
    private final String channelName;

    /** 渠道类名*/
    private final String implClassName;

    ChannelType(String channelName, String implClassName) {
        this.channelName = channelName;
        this.implClassName = implClassName;
    }

    public String getChannelName() {
        return channelName;
    }

    /**
     * Callers load this class by name, so renaming an implementation class means updating it here
     * too.
     */
    public String getImplClassName() {
        return implClassName;
    }
}
