/*
 * Runs once when the app process starts: calls the empty initPush hook, then turns on debug mode
 * in the SDK core and initializes the core with this application.
 */
package com.ralvarel.dfh3;

import android.app.Application;

import com.quaviro.sdk.BingoSdkCore;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        initPush(this);
        BingoSdkCore.getInstance().setDebug(true);
        //application最先初始化
        BingoSdkCore.getInstance().initApplication(this);
    }

    public static void initPush(Application context) {
    }
}
