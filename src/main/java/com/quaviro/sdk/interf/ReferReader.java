/*
 * Supplies the partner, game, channel and dispatch identifiers an integration needs, each read
 * through a Context.
 */
package com.quaviro.sdk.interf;

import android.content.Context;

/**
 * @描述 读取接入配置
 */
public interface ReferReader {

    int getPartnerId(Context context);

    int getGameId(Context context);
    //渠道标志
    String getChannelId(Context context);
    //分发编号
    String getDispatchId(Context context);

}
