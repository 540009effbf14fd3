/*
 * Loads key/value settings from the bingoconf.xml asset. loadBingoConf gets the file as text from
 * readAssetFile, which first checks the root asset listing. parseConfigXml then maps each param
 * element's key attribute to its value attribute. A missing, unreadable or empty file, or a parse
 * error, gives null rather than an empty map, so callers must check for null.
 */
package com.quaviro.sdk.inner.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public abstract class AssetConfigUtil {

    /**
     * 判断asset文件夹下是否有对应文件
     *
     * @param fileName 要查找的文件名
     */
    private static boolean assetExists(Context context, String fileName) {
        try {
            // list("") returns only the entries in the assets root, so a file in a subfolder is
            // never found.
            String[] files = context.getAssets().list("");
            if (files == null) {
                LogUtil.d("assets文件夹为空");
                return false;
            }
            for (String file : files) {
                // The name must match exactly, including case and extension.
                if (file.equals(fileName)) {
                    return true;
                }
            }
            LogUtil.d("assets文件夹不存在 " + fileName);
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 从bingoconf.xml中解析到各个参数
     */
    private static Map parseConfigXml(String xml) {

        try {
            // A later param with the same key overwrites an earlier one. A missing attribute puts
            // a null key or value into the map, which HashMap allows.
            Map confMap = new HashMap(0);
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(xml));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Only START_TAG events are acted on, so a param element counts at any nesting
                // depth.
                String nodeName = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("param".equals(nodeName)) {
                            confMap.put(parser.getAttributeValue(null, "key"), parser.getAttributeValue(null, "value"));
                        }
                        break;
                }
                eventType = parser.next();
            }
            return confMap;
        } catch (Exception e) {
            Log.e(LogUtil.DEFAULT_TAG, "解析bingoconf.xml失败," + e.getMessage());
            // Any parser failure discards the partly filled map and returns null.
            return null;
        }

    }

    /**
     * 解析bingoconf.xml
     */
    public static Map loadBingoConf(Context context) {
        String xml = readAssetFile(context, "bingoconf.xml");
        // readAssetFile returns null both for a missing asset and for a read error. isEmpty also
        // rejects an empty file.
        if (TextUtils.isEmpty(xml)) {
            LogUtil.e("bingoconf.xml文件为空");
            return null;
        }
        return parseConfigXml(xml);
    }

    /**
     * 读取asset文件夹下的各个文件
     *
     * @param fileName 文件名,带后缀
     * @return 读取到的文件内容,如果文件不存在或者读取异常,返回为null
     */
    private static String readAssetFile(Context context, String fileName) {
        LogUtil.i("读取assets文件夹下的" + fileName);
        if (!assetExists(context, fileName)) {
            LogUtil.e(fileName + "不存在");
            return null;
        }
        // try-with-resources closes the asset stream even when reading fails.
        try (InputStream stream = context.getAssets().open(fileName)) {
            StringBuilder buf = new StringBuilder();
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(stream));
            // If the reader reports nothing ready, null is returned, just as for a missing file.
            if (!in.ready()) {
                LogUtil.d("assets reader is not ready");
                return null;
            }
            // Reading goes in 1024-character chunks until read returns -1. Example: 2500
            // characters arrive as 1024, 1024 and 452. Decoding uses the default charset because
            // the InputStreamReader is given none.
            char[] chars = new char[1024];
            int numRead;
            while ((numRead = in.read(chars, 0, 1024)) != -1) {
                buf.append(new String(chars, 0, numRead));
            }
            return buf.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

}
