/*
 * Logs in without an external SDK, so the game can run with only a local identity. On showLogin it
 * reads an id from private SharedPreferences under NativeUID. On the first run it generates a
 * random 8-character id and stores it, so the same device keeps its uid across launches. The uid
 * goes into a JSON object that the base onLoginSuccess completes and delivers. It reports platform
 * "temp" and marks the login as an APK test.
 */
package com.ralvarel.dfh3.sdk.empty;

import android.content.SharedPreferences;

import com.ralvarel.dfh3.MainActivity;
import com.ralvarel.dfh3.ResUtils;
import com.ralvarel.dfh3.sdk.SdkBase;

import java.util.Random;

import org.json.JSONStringer;

public class EmptySdkImpl extends SdkBase {

    private String m_userid = "";

    public EmptySdkImpl() {
        m_bIsApkTest = true;
    }

    @Override
    public void showLogin(String s) {
        // The super call sets the show-login flag, so the onLoginSuccess call below delivers at
        // once.
        super.showLogin(s);

        ResUtils.debug("----showLogin1---");

        String key = "NativeUID";
        SharedPreferences sp = m_pMainActivity.getContext().getSharedPreferences("SP",  MainActivity.MODE_PRIVATE);
        String uid = sp.getString(key,"");
        ResUtils.debug("showLogin2-NativeUID："+uid);
        // Reusing the stored id keeps the same uid on this device. commit writes the id
        // synchronously before the login continues.
        if( uid != "") m_userid = uid;
        else {
            m_userid = genRandomId(8);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key,m_userid);
            editor.commit();
        }
        ResUtils.debug("showLogin4："+m_userid);
        // This resolves to the private String overload, not the base JSONStringer one.
        onLoginSuccess(m_userid);
    }

    /**
     * nextInt(36) yields 0 to 35, matching the 36-entry table, so each pass adds one character and
     * the loop runs length times.
     */
    public String genRandomId(int length) {
        final int maxNum = 36;
        int i; // 生成的随机数
        int count = 0; // 已生成的长度
        char[] str = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k',
                'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v',
                'w', 'x', 'y', 'z', '0', '1', '2', '3', '4', '5', '6',
                '7', '8', '9'};

        StringBuffer id = new StringBuffer("");
        Random r = new Random();
        // A length of 0 or less leaves the loop at once and returns an empty string.
        while (count < length) {
            // 生成随机数，取绝对值，防止生成负数，

            i = Math.abs(r.nextInt(maxNum)); // 生成的数最大为36-1

            if (i >= 0 && i < str.length) {
                id.append(str[i]);
                count++;
            }
        }

        return id.toString();
    }

    /**
     * Opens the object and writes uid; the base onLoginSuccess appends the common fields and
     * closes the object.
     */
    private void onLoginSuccess( String uid)
    {
        try {
            JSONStringer st = new JSONStringer().object()
                .key("uid").value(uid);
                onLoginSuccess(st);
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void logout(){
        // Reports the logout to the game at once, with no SDK round trip.
        m_pMainActivity.onLogoutSuccess();
    }


    /**
     * The offline SDK has no exit dialog of its own, so the back key shows the shell's.
     */
    @Override
    public boolean isShowExitDialog() {
        return false;
    }

    @Override
    public String getLoaderUrl() {
        return "http://cdn.game.example/android/loader_test.php";
    }

    @Override
    public String getPlatform(){
        return "temp";
    }

    @Override
    public  String getServerCfg(){
        return "http://gm-platform.game.example/";
    }
}
