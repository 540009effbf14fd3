/*
 * Stand-in for the VasDolly channel reader, which no registry serves. The real one reads a channel
 * string packed into the installed APK; no APK here carries one, so it returns null.
 */
package com.tencent.vasdolly.helper;

import android.content.Context;

public class ChannelReaderUtil {

    private ChannelReaderUtil() {
    }

    public static String getChannel(Context context) {
        return null;
    }
}
