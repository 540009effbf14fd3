/*
 * Connects the game to the channel SDK core singleton for login, account change, role events,
 * payment, exit and lifecycle forwarding. sdkInit registers the callbacks, and a successful init
 * opens the login UI. A login or account-change result yields a token, which a worker thread posts
 * to a token-check endpoint. SetUIdHttpResult reads uid and isAge18 from the response, and
 * onSDKLoginSuccess passes uid, token and a switch flag to the base onLoginSuccess. logout sets
 * IsSwitch before starting an account change, and each check task copies that flag when it is
 * created, so the later login is marked as a switch.
 */
package com.ralvarel.dfh3.sdk.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.ralvarel.dfh3.GameConfig;
import com.ralvarel.dfh3.MainActivity;
import com.ralvarel.dfh3.ResUtils;
import com.ralvarel.dfh3.sdk.SdkBase;
import com.quaviro.sdk.BingoSdkCore;
import com.quaviro.sdk.bean.InitOptions;
import com.quaviro.sdk.bean.RechargeOptions;
import com.quaviro.sdk.bean.RoleEventOptions;
import com.quaviro.sdk.bean.RoleEventType;
import com.quaviro.sdk.bean.ServerType;
import com.quaviro.sdk.callback.BingoExitCallBack;
import com.quaviro.sdk.callback.BingoSDKCallBack;
import com.quaviro.sdk.inner.util.ToastUtil;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;
import org.json.JSONTokener;

public class SdkImpl extends SdkBase {

    //是否实名认证
    boolean mIsRealName = false;
    //mIsAge18=0：没有代表实名认证没成功，=-1代表用户年龄没达到18岁,=1代表用户年龄已达到18岁
    int mIsAge18 = 0;
    /**
     * -1 means no role login has been reported yet. The first role update that is not a creation
     * stores the level and counts as a login; later updates count as upgrades.
     */
    int mGameRoleLevel = -1;

    /**
     * Set only when init succeeds. Until then, showLoginView runs init again instead of calling
     * login.
     */
    boolean IsInitSDK = false;
    boolean IsLoginSDK = false;
    /**
     * True from logout() until the account change it started ends (onChangeAccount) or the next
     * onLoginFinished. While set, onChangeAccount does not report a logout, because logout()
     * already did.
     */
    boolean IsSwitch = false;

    /**
     * Written on the SDK callback and read by the worker thread when it posts. A newer login that
     * arrives before the post is sent would have its token posted instead.
     */
    String mLoginToken;
    /**
     * Filled from the token-check response just before the login JSON is built.
     */
    String mLoginUID;

    @Override
    public void onCreate(Activity mMainActivity) {
        super.onCreate(mMainActivity);
        // Runs after super.onCreate, so m_pMainActivity is already set when initSdk later uses it.
        BingoSdkCore.getInstance().onCreate(mMainActivity);
    }

    @Override
    public void sdkInit(Activity mMainActivity) {
        // The argument is ignored; init uses the activity stored by onCreate, so onCreate must
        // have run first.
        init();
    }
    
    private void init() {
        BingoSdkCore.getInstance().setDebug(GameConfig.DEBUG);
        BingoSdkCore.getInstance().setServer(ServerType.PRODUCTION);
        initSdk();
    }


    private void initSdk() {
        InitOptions options = new InitOptions();
        // With auto-login off, the login UI opens only through showLoginView or the SDK's own
        // account-change flow.
        options.setShowLoginWhenChangeAccount(true);
        options.setAutoLogin(false);

        ResUtils.debug("initSdk()");
        BingoSdkCore.getInstance().initSdk(m_pMainActivity, options, new BingoSDKCallBack() {


            @Override
            public void onRealNameFinished(int result) {
                ResUtils.debug("实名认证结果: " + (result == 0));
                // On success it reports mIsAge18 as text, for example "1", "-1", or "0" if no
                // token check has completed yet.
                if ( result == 0) {
                    m_pMainActivity.onRealNameResult(String.valueOf(mIsAge18));
                }
            }

            @Override
            public void onInitFinished(int statusCode, String message) {
                ResUtils.debug("MainActivity onInitFinished: " + message);
                // On failure, IsInitSDK stays false, so the next showLoginView retries init.
                if (statusCode != 0) {
                    ToastUtil.showShortToast(MainActivity.getContext(), "初始化失败: " + message);
                } else {
                    IsInitSDK = true;
                    showLoginView();
                }
            }

            @Override
            public void onLoginFinished(int statusCode, final String message) {
                ResUtils.debug("MainActivity onLoginFinished: " + statusCode + message);
                if (statusCode != 0) {
                    ToastUtil.showShortToast(MainActivity.getContext(), "登录失败: " + message);
                } else {
                    checkToken(message);
                }
                // Cleared on both success and failure. Any check task started above has already
                // copied the flag.
                IsSwitch = false;
            }

            @Override
            public void onChangeAccount(int statusCode, String message) {
                ResUtils.debug("MainActivity onChangeAccount: " + message);
                if (statusCode != 0) {
                    ToastUtil.showShortToast(MainActivity.getContext(), "切换账号失败: " + message);
                }

                if( !IsSwitch)
                {
                    m_pMainActivity.onLogoutSuccess();
                }
                // The new account reaches the game as in onLoginFinished; after logout() it is a switch.
                if (statusCode == 0) {
                    checkToken(message);
                }
                IsSwitch = false;
            }

            /** Starts the token check that hands the login to the game. */
            private void checkToken(String message) {
                try {
                    JSONTokener jsonTokener = new JSONTokener(message);
                    // The message must be a JSON object with token and isRealName. A missing key
                    // throws JSONException, which is caught here, so no check runs and the game
                    // gets no login.
                    JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                    mLoginToken = jsonObject.getString("token");
                    mIsRealName = jsonObject.getBoolean("isRealName");

                     // Only drops the references; a thread already running is not stopped. Because
                     // both fields are now null, a new task and a new thread are always created
                     // and started.
                     stopUidHttpRun();
                      if(m_pUidHttpTask == null){
                        // The task copies IsSwitch at this point, before the callback clears it,
                        // so the switch state reaches the later login JSON.
                        m_pUidHttpTask = new UidHttpTask();
                    }
                     if(m_pUidThread == null){
                        m_pUidThread = new Thread(m_pUidHttpTask) ;
                     }
                     // The HTTP request runs off the UI thread, because Android does not allow
                     // network access on the main thread.
                     m_pUidThread.start();
                     IsLoginSDK = true;
                } catch (JSONException e) {
                }
            }

            @Override
            public void onPayFinished(int statusCode, final String message) {
                ResUtils.debug("MainActivity onPayFinished: " + message);
                if (statusCode != 0) {
                    ToastUtil.showShortToast(MainActivity.getContext(), "支付失败: " + message);
                } else {
                    ToastUtil.showShortToast(MainActivity.getContext(), "支付成功");
                }
            }

            @Override
            public void onLogout() {
                ResUtils.debug("MainActivity  onLogout");
            }
        });

    }

    @Override
    public void showLoginView() {
        ResUtils.debug("showLoginView");
        if( !IsInitSDK)
            initSdk();
        else
            BingoSdkCore.getInstance().login(m_pMainActivity);
    }

    /**
     * Called from the worker thread through SetUIdHttpResult, so the base onLoginSuccess and
     * MainActivity.onLoginSuccess run off the UI thread. Once the login is handed on, the SDK is
     * told that the game has finished loading.
     */
    private void onSDKLoginSuccess( boolean isSwitch)
    {
        try {
            JSONStringer st = new JSONStringer().object()
                    .key("uid").value(mLoginUID)
                    .key("token").value(mLoginToken)
                    .key("switch").value(isSwitch);
                    onLoginSuccess(st);

                    BingoSdkCore.getInstance().onGameLoadFinished(MainActivity.getContext());
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void logout() {
        ResUtils.debug("logout");
        // Set before changeAccount, so the onChangeAccount that follows skips a second logout
        // report and its token check marks the new login as a switch.
        IsSwitch = true;
        m_pMainActivity.onLogoutSuccess();
        BingoSdkCore.getInstance().changeAccount(m_pMainActivity);
    }

    @Override
    public  void setGameRoleInfo(String s)
    {
        ResUtils.debug("setGameRoleInfo:"+s);
        try{
            // Any missing or mistyped key throws JSONException, which is logged, and no role event
            // is sent. partyId and sex are read but not passed on.
            JSONTokener jsonTokener = new JSONTokener(s);
            JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
            String serverId = jsonObject.getString("serverID");
            String serverName = jsonObject.getString("serverName");
            String gameRoleName = jsonObject.getString("gameRoleName");
            String gameRoleID = jsonObject.getString("gameRoleID");
            int balance = jsonObject.getInt("gameRoleBalance");
            String vipLevel = jsonObject.getString("vipLevel");
            int gameRoleLevel = jsonObject.getInt("gameRoleLevel");
            String partyId = jsonObject.getString("partyId");
            String partyName = jsonObject.getString("partyName");
            String createTime = jsonObject.getString("roleCreateTime");
            String curTime = jsonObject.getString("curTime");
            String sex = jsonObject.getString("sex");
            boolean isCreate = jsonObject.getBoolean("isCreate");


            RoleEventOptions roleEventOptions = new RoleEventOptions();
            roleEventOptions.setServerId(serverId) // 服务器id
                    .setServerName(serverName) // 服务器名称
                    .setRoleName(gameRoleName) // 角色名称
                    .setRoleId(gameRoleID) // 角色ID
                    .setRoleLevel(gameRoleLevel) // 角色等级
                    .setBalance(balance) // 货币数量
                    .setVip(vipLevel) // VIP 等级
                    .setParty(partyName) // 当前公会
                    .setRoleCreateTime(createTime) // 角色创建时间
                    .setRoleLevelUpTime(curTime); // 角色等级提升时间

            // isCreate gives ROLE_CREATE. Otherwise the first call stores the level and gives
            // ROLE_LOGIN, and later calls give ROLE_UPGRADE. For example, two non-create calls at
            // levels 5 and 6 report login, then upgrade.
            int type = RoleEventType.ROLE_CREATE;
            if( isCreate) type = RoleEventType.ROLE_CREATE; //创建角色
            else{
                if( mGameRoleLevel == -1){
                    mGameRoleLevel = gameRoleLevel;
                    type = RoleEventType.ROLE_LOGIN; // 进入游戏
                }
                else
                    type = RoleEventType.ROLE_UPGRADE;//更新角色等级信息
            }
            BingoSdkCore.getInstance().onRoleEvent(m_pMainActivity, type, roleEventOptions);

        }
        catch (JSONException e){
            ResUtils.debug("setGameRoleInfo3:"+e.getMessage());
        }
    }

    @Override
    public void payment(String str)
    {
        ResUtils.debug("payment:"+str);

        try {
            JSONTokener jsonTokener = new JSONTokener(str);
            // Any missing key throws JSONException, which is caught without logging, and pay is
            // not called.
            JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();

            RechargeOptions options = new RechargeOptions();
            // The amount is scaled by 100 and rounded to the nearest fen, e.g. 19.99 becomes 1999.
            // "roleId" must be numeric because it is read as a long.
            options.setAmount((int)Math.round(jsonObject.getDouble("amount")*100))// 充值金额
                    .setUnitName(jsonObject.getString("unitName")) // 货币单位名称
                    .setOrderId(jsonObject.getString("orderId")) // 订单号
                    .setUnitNumber(1)
                    .setRatio(3000) // 兑换比例
                    .setExt("")
                    .setServerId(jsonObject.getString("serverId"))// 区服id
                    .setServerName(jsonObject.getString("serverName")) // 区服名称
                    .setRoleName(jsonObject.getString("roleName"))// 角色名称
                    .setRoleLevel(jsonObject.getInt("roleLevel")) // 角色等级
                    .setRoleId(String.valueOf(jsonObject.getLong("roleId"))); //角色ID
            ResUtils.debug("拉起SDK充值界面:" + options.getOrderId());
            BingoSdkCore.getInstance().pay(m_pMainActivity, options);
        }
        catch (JSONException e){

        }
    }

    private UidHttpTask m_pUidHttpTask = null;
    private Thread m_pUidThread = null;

    private void stopUidHttpRun(){
        if (m_pUidThread != null){
            m_pUidThread = null;
        }

        if (m_pUidHttpTask != null){
            m_pUidHttpTask = null;
        }
    }

    /**
     * Expects a JSON object with a numeric code. When code is 0, the data value is parsed again as
     * JSON text that must hold uid and isAge18. Any other code does nothing, and the game gets no
     * login.
     */
    private void SetUIdHttpResult(String result, boolean isSwitch){
        try {
            JSONTokener jsonTokener = new JSONTokener(result);
            JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();

            int code = jsonObject.getInt("code");
            if (code == 0){
                jsonTokener = new JSONTokener(jsonObject.getString("data"));
                jsonObject = (JSONObject) jsonTokener.nextValue();
                mLoginUID= jsonObject.getString("uid");
                mIsAge18 = jsonObject.getInt("isAge18");

                onSDKLoginSuccess(isSwitch);
            }

        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A one-shot task that posts the current token once on its own thread. A new instance is made
     * for each check.
     */
    public class UidHttpTask implements Runnable{
        /** Whether the login it checks is the account change that logout() started. */
        private final boolean isSwitch = IsSwitch;

        @Override
        public void run() {
            networkRequest();
        }

        private void networkRequest(){
            ResUtils.debug("networkRequest:");
            try {

                URL url = new URL("https://api.sdk.example/game-app-server-api/api/v1/channel/company/check_token");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Connect and read each time out after 3000 ms. A timeout, I/O error or non-200
                // status is caught and printed, with no retry, so the game gets no login.
                conn.setConnectTimeout(3000);
                conn.setReadTimeout(3000);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("Accept", "application/json");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.connect();

                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                // The body is a single form field, token=<URL-encoded token>. The token is read at
                // run time, not when the task is created.
                String postParams = "token" + "=" + URLEncoder.encode(mLoginToken, "UTF-8");
                ResUtils.debug( "networkRequest:token=***");
                dos.writeBytes(postParams);
                dos.flush();
                dos.close();

                int code = conn.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP error code" + code);
                }

                InputStream inStream = conn.getInputStream();
                String result = getStringByStream(inStream);
                conn.disconnect();

                // result is null only when reading the body failed with an I/O error.
                if(result == null){
                    ResUtils.debug("Fail:失败了");
                }else{
                    ResUtils.debug( "succuss:"+result);
                    SetUIdHttpResult(result, isSwitch);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        /**
         * Reads the whole body as UTF-8 in 512-character chunks and returns null on an I/O error.
         */
        private String getStringByStream(InputStream is) {
            Reader reader;
            try {
                reader = new InputStreamReader(is, "UTF-8");
                char[] rawBuffer = new char[512];
                StringBuffer buffer = new StringBuffer();
                int length;
                while ((length = reader.read(rawBuffer)) != -1) {
                    buffer.append(rawBuffer, 0, length);
                }
                reader.close();
                return buffer.toString();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    @Override
    public void realNameVerification(String s)
    {
        ResUtils.debug( "realNameVerification:"+s);
        try {
            JSONTokener jsonTokener = new JSONTokener(s);
            JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();

            int isClose = jsonObject.getInt("isClose");
            String platform = jsonObject.getString("platform");
            String platform_url = jsonObject.getString("platform_url");
            String  openId = jsonObject.getString("open_id");
        } catch (JSONException e) {
        }

    }

    @Override
    public String getServerCfg(){
        // This host becomes serverCfg in the login JSON.
        return GameConfig.ServerHost;
    }

    public void showToast(final String tip){
        // The toast is posted to the UI thread, so this method can be called from any thread.
        m_pMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(m_pMainActivity, tip, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void onCancelLogin()
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(m_pMainActivity);
        dialog.setMessage("您确定要退出游戏吗？");
        dialog.setTitle("提示");
        dialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitSdk();
                    }
                }
        );
        dialog.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showLoginView();
                    }
                }
        );
        dialog.show();
    }

    @Override
    public void onBackPressed(){
        // The back key goes straight to the SDK exit flow. The game exits only if that flow
        // reports isExit as true.
        exitSdk();
    }

    @Override
    public void exitSdk() {
        BingoSdkCore.getInstance().exit(m_pMainActivity, new BingoExitCallBack() {
            @Override
            public void onExit(boolean isExit) {
                if (isExit) {
                    m_pMainActivity.exitGame();
                }
            }
        });
    }

    @Override
    public String getPlatform(){
        // Written as platform in both the login JSON and the config JSON.
        return "bingoapk";
    }

    @Override
    public boolean isShowExitDialog(){
        return true;
    }

    @Override
    public void onStart(Activity activity) { BingoSdkCore.getInstance().onStart(activity); }
    @Override
    public void onStop(Activity activity){ BingoSdkCore.getInstance().onStop(activity); }
    @Override
    public void onRestart(Activity activity){ BingoSdkCore.getInstance().onRestart(activity); }
    @Override
    public void onPause(Activity activity){ BingoSdkCore.getInstance().onPause(activity); }
    @Override
    public void onResume(Activity activity){ BingoSdkCore.getInstance().onResume(activity); }
    @Override
    public void onDestroy(Activity activity){ BingoSdkCore.getInstance().onDestroy(activity); }
    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        // The base onNewIntent is empty, so this call has no effect before forwarding.
        super.onNewIntent(activity, intent);
        BingoSdkCore.getInstance().onNewIntent(activity, intent);
    }
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) { BingoSdkCore.getInstance().onActivityResult(activity, requestCode, resultCode, data); }
    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults){
        BingoSdkCore.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

}
