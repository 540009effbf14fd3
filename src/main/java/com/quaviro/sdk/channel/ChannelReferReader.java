/*
 * Resolves game, partner, channel and dispatch ids from the channel string that HumeSDK reads from
 * the installed APK. That string is split on "_" into four fields, and each public getter takes
 * one field. It uses the field only if it is non-empty and all digits, and otherwise defers to
 * ConfigReferReader. Each call reads and splits the channel string again, so nothing is cached
 * between getters. For example, "12_34_56_7" gives game id 12, partner id 34, channel id "56" and
 * dispatch id "7".
 */
package com.quaviro.sdk.channel;

import android.content.Context;
import android.text.TextUtils;

import com.quaviro.sdk.inner.util.LogUtil;
import com.quaviro.sdk.interf.ConfigReferReader;
import com.bytedance.ads.convert.hume.readapk.HumeSDK;

/**
 * 路径读取
 */
public class ChannelReferReader extends ConfigReferReader {

    // 分包渠道串以"_"分隔：游戏编号_联运商编号_渠道编号_分包号
    private String getApkField(Context context, int index) {
        String humeChannel = getHumeChannel(context);
        // An empty or null channel string gives null, which sends every getter to the superclass
        // value.
        if (TextUtils.isEmpty(humeChannel)) {
            return null;
        }
        String[] dataSplit = humeChannel.split("_");
        // With fewer than four parts the result is null, so indexes 0 to 3 never go out of range.
        // Parts past the fourth are ignored.
        if (dataSplit.length < 4) {
            return null;
        }
        return dataSplit[index];
    }

    private String getHumeChannel(Context context) {
        return HumeSDK.getChannel(context);
    }

    private String getGameCode(Context context) {
        return getApkField(context, 0);
    }

    private String getCarrierCode(Context context) {
        return getApkField(context, 1);
    }

    private String getChannelCode(Context context) {
        return getApkField(context, 2);
    }

    private String getSubPackageNumber(Context context) {
        return getApkField(context, 3);
    }

    @Override
    public int getPartnerId(Context context) {
        String partnerId = getCarrierCode(context);
        // A digit string too long for an int makes Integer.parseInt throw NumberFormatException
        // instead of falling back.
        if (!TextUtils.isEmpty(partnerId) && TextUtils.isDigitsOnly(partnerId)) {
            LogUtil.i("读取到头条分包联运商编号:" + partnerId);
            return Integer.parseInt(partnerId);
        }
        return super.getPartnerId(context);
    }

    @Override
    public int getGameId(Context context) {
        String gameId = getGameCode(context);
        if (!TextUtils.isEmpty(gameId) && TextUtils.isDigitsOnly(gameId)) {
            LogUtil.i("读取到头条分包游戏编号:" + gameId);
            return Integer.parseInt(gameId);
        }
        return super.getGameId(context);
    }

    @Override
    public String getChannelId(Context context) {
        // The channel and dispatch ids stay strings, while the game and partner ids are parsed to
        // int.
        String refer = getChannelCode(context);
        if (!TextUtils.isEmpty(refer) && TextUtils.isDigitsOnly(refer)) {
            LogUtil.i("读取到头条分包渠道编号:" + refer);
            return refer;
        }
        return super.getChannelId(context);
    }

    @Override
    public String getDispatchId(Context context) {
        String subPackageNumber = getSubPackageNumber(context);
        if (!TextUtils.isEmpty(subPackageNumber) && TextUtils.isDigitsOnly(subPackageNumber)) {
            LogUtil.i("读取到头条分包号:" + subPackageNumber);
            return subPackageNumber;
        }
        return super.getDispatchId(context);
    }
}
