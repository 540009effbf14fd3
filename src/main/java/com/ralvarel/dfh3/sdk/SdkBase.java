/*
 * Base class for the bridge between MainActivity and a login and payment SDK, with most methods as
 * empty hooks that subclasses override. createSdk reads SdkCfg.SD_TYPE and instantiates the
 * matching subclass by class name through reflection. A login reaches the game only when two
 * things have both happened: showLogin has set m_bIsShowLogin, and onLoginSuccess has built
 * m_pLoginStr. Both paths call notifyLoginSuccess, so whichever comes last delivers the JSON to
 * the activity. onCreate must run first, because onLoginSuccess and sendConfig use the activity it
 * stores.
 */
package com.ralvarel.dfh3.sdk;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;

import com.ralvarel.dfh3.GameConfig;
import com.ralvarel.dfh3.MainActivity;
import com.ralvarel.dfh3.ResUtils;

import org.json.JSONStringer;

public class SdkBase {
    protected MainActivity m_pMainActivity;
    /**
     * Set by showLogin and not cleared in this class; it is one of the two conditions
     * notifyLoginSuccess checks.
     */
    protected boolean m_bIsShowLogin = false;

    /**
     * The last login JSON built by onLoginSuccess; it stays empty until a build succeeds.
     */
    protected String m_pLoginStr = "";
    /**
     * Written to the login JSON as IsApkTest; EmptySdkImpl sets it to true in its constructor.
     */
    protected boolean m_bIsApkTest = false;

    /**
     * If SD_TYPE matches neither constant, name stays empty and Class.forName throws. That
     * exception, a missing class, or a class without a public no-argument constructor is printed,
     * and null is returned.
     */
    public static SdkBase createSdk()
    {
        String name = "";
        switch (SdkCfg.SD_TYPE) {
            case SdkCfg.empty:
                name = "com.ralvarel.dfh3.sdk.empty.EmptySdkImpl";
                break;
            case SdkCfg.main:
                name = "com.ralvarel.dfh3.sdk.main.SdkImpl";
                break;
        }

        try {
            return (SdkBase)Class.forName(name).newInstance();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public void onCreate(Activity mMainActivity){
        // The cast requires the activity to be a MainActivity; any other Activity throws
        // ClassCastException here.
        m_pMainActivity = (MainActivity)mMainActivity;
    }

    public void initNotifier(Activity mMainActivity){

    }

    public void sdkInit(Activity mMainActivity){

    }
    public void payment(String s){

    }
    public void setSdkInfo( String s)
    {

    }

    public void showShare(String s)
    {

    }
    public void realNameVerification(String s){

    }
    /**
     * A login result that arrived before the game asked for login is delivered at this point,
     * because the flag is set first.
     */
    public void showLogin(String s){
        m_bIsShowLogin = true;
        notifyLoginSuccess();
    }

    public void setGameRoleInfo(String s){

    }

    public boolean isShowExitDialog(){ return true;}

    public void showLoginView(){

    }

    /**
     * The caller passes a JSONStringer with an object already opened and its own keys written, and
     * must not close it. This method appends the common device and build fields and closes the
     * object. For example, a 3200 by 1280 pixel display gives resolution "3200x1280".
     */
    protected void onLoginSuccess(JSONStringer jsonStringer) {
        //设备
        DisplayMetrics dm = new DisplayMetrics();
        m_pMainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;         // 屏幕宽（像素，如：3200px）
        int screenHeight = dm.heightPixels;       // 屏幕高（像素，如：1280px）

        try {
            String str = jsonStringer.key("IS_SWITCH").value(isCanSwitch())
                    .key("IsApkTest").value(m_bIsApkTest)
                    .key("platform").value(getPlatform())
                    .key("serverCfg").value(getServerCfg())
                    .key("VERSION").value(GameConfig.VERSION)
                    .key("ishttps").value(GameConfig.ISHTTPS)
                    .key("Packaged_Version").value(GameConfig.SHOW_VERSION)
                    .key("channel").value(getChannelType())
                    .key("imei").value("")
                    .key("os").value("android")
                    .key("DEBUG").value(GameConfig.DEBUG)
                    .key("device_type").value(3)
                    .key("resolution").value(String.valueOf(screenWidth)+"x"+String.valueOf(screenHeight))
                    .key("ttime").value(ResUtils.getTime())
                    .key("IsProto").value(false)
                    .endObject().toString();
            ResUtils.debug("onLoginSuccess:"+str);
            m_pLoginStr = str;
            // m_pLoginStr is kept after delivery, so a later showLogin call delivers the same
            // string again.
            notifyLoginSuccess();
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    protected void notifyLoginSuccess()
    {
        ResUtils.debug("notifyLoginSuccess1:"+m_pLoginStr+":"+ m_bIsShowLogin);
        if( m_pLoginStr != "" && m_bIsShowLogin){
            m_pMainActivity.onLoginSuccess(m_pLoginStr);
            ResUtils.debug("notifyLoginSuccess2");
        }
    }

    public void logout(){

    }

    public void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults){

    }

    public String getPlatform(){
        return "";
    }
    public String getServerCfg(){
        return "";
    }
    public String getChannelType()
    {
        return "";
    }
    //Loader地址
    public String getLoaderUrl()
    {
        return "";
    }
    //配置
    public void sendConfig()
    {
        ResUtils.debug("sendConfig():");
        try{
            // getConfig returns an open object, and endObject closes it. If getConfig returned
            // null, the call fails, the exception is caught and printed, and no config is sent.
            String str = getConfig().endObject().toString();
            m_pMainActivity.onGetConfig(str);
            ResUtils.debug("sendConfig2:"+str);
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Subclasses can override this and append keys before sendConfig closes the object.
     */
    protected JSONStringer getConfig(){
        try {
            return new JSONStringer().object()
                    .key("DEBUG").value(GameConfig.DEBUG)
                    .key("IsEffLogo").value(1)
                    .key("platform").value(getPlatform())
                    .key("IS_OFFICIALLOGIN").value(true)
                    .key("logo_name").value("FLogin_logo_bingo")
                    .key("LoadingBg_Name").value("loading_mzwios2")
                    .key("NO_ComposePlatform").value(false)
                    .key("isCompose").value(false)
                    .key("isShowLogin").value(true)
                    .key("isPHX").value(true);
        }
        catch (Exception e){
            e.printStackTrace();
        }


        return null;
    }

    /**
     * Its result is written to the login JSON as IS_SWITCH.
     */
    protected boolean isCanSwitch(){
        return true;
    }

    protected boolean isRealShare(){
        return true;
    }

    public void exitSdk(){

    }

    public void onBackPressed(){

    }
    /**
     * Lifecycle hooks are empty here; SdkImpl forwards them to its SDK.
     */
    public void onStart(Activity activity){

    }
    public void onStop(Activity activity){

    }
    public void onRestart(Activity activity){

    }
    public void onPause(Activity activity){

    }
    public void onResume(Activity activity){

    }
    public void onDestroy(Activity activity){

    }
    public void onNewIntent(Activity activity, Intent intent){

    }
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data){

    }
}
