/*
 * Turns a channel name into an SDK implementation. The PURE channel's name gets a ChannelImplBingo
 * directly. Any other name is looked up in a static table of ChannelType values, and the class
 * that type names is loaded by reflection through its no-argument constructor. Unknown names,
 * null, and any reflection or cast failure are logged and give null.
 */
package com.quaviro.sdk;

import android.util.Log;

import com.quaviro.sdk.impl.ChannelImplBingo;
import com.quaviro.sdk.inner.consts.ChannelType;
import com.quaviro.sdk.inner.util.LogUtil;
import com.quaviro.sdk.interf.SdkInterface;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class ChannelFactory {

    /**
     * Keyed by the channel string callers pass in. Filled once in the static block, so only these
     * four names resolve through reflection.
     */
    private final static Map channelMap = new HashMap();

    static{
        channelMap.put("tt", ChannelType.TT);
        channelMap.put("gdt", ChannelType.GDT);
        channelMap.put("oppo", ChannelType.OPPO);
        channelMap.put("ks",ChannelType.KS);
    }

    public SdkInterface createChannel(String channel){
        Log.i(LogUtil.getDefaultTag(),"createSDK channel:" + channel);
        // Tested before the table lookup because PURE is not in the table.
        if(ChannelType.PURE.getChannelName().equals(channel)){
            return new ChannelImplBingo();
        }
        ChannelType channelType = (ChannelType) channelMap.get(channel);
        if (channelType != null){
            String implClass = channelType.getImplClassName();
            Log.i(LogUtil.getDefaultTag(),"createSDK:" + implClass);
            try {
                // The class must be on the classpath and have a no-argument constructor that
                // returns an SdkInterface. Any exception falls into the catch below and ends in
                // null.
                Class<?> implClazz = Class.forName(implClass);
                Constructor<?> constructor = implClazz.getDeclaredConstructor();
                return (SdkInterface) constructor.newInstance();
            }catch(Exception e){
                Log.e(LogUtil.getDefaultTag(), "createSDK error:" + e);
            }
        }else{
            Log.e(LogUtil.getDefaultTag(), "不支持的渠道:" + channel);
        }
        return null;
    }

    public static ChannelFactory create() {
        return new ChannelFactory();
    }
}
