/*
 * Looks up channel implementations through ChannelFactory by channel name, building a new factory
 * on each call. The "tt" lookup returns null instead when the pure channel's own name is "tt".
 */
package com.quaviro.sdk.impl;

import android.util.Log;

import com.quaviro.sdk.ChannelFactory;
import com.quaviro.sdk.inner.consts.ChannelType;
import com.quaviro.sdk.inner.util.LogUtil;
import com.quaviro.sdk.interf.SdkInterface;

public class ChannelProvider {
    public static ChannelProvider create() {
        return new ChannelProvider();
    }

    public ChannelImplBingo getPureChannel() {
        // The cast throws ClassCastException if the factory returns anything other than a
        // ChannelImplBingo for the pure channel name.
        return (ChannelImplBingo) ChannelFactory.create().createChannel(ChannelType.PURE.getChannelName());
    }

    public SdkInterface getTtChannel() {
        Log.i(LogUtil.getDefaultTag(), "getChannelImpl flavor:tt");
        // 纯渠道没有单独的渠道实现
        if (ChannelType.PURE.getChannelName().equals("tt")) {
            return null;
        } else {
            return ChannelFactory.create().createChannel("tt");
        }
    }
}
