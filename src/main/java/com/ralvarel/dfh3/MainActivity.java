/*
 * Hosts the game: onCreate configures the Egret native runtime with the app's files directory as
 * its preload path and registers the named callbacks that the game's scripts use to reach Android
 * and the SDK. It then shows a loading view and runs a hot update on a background thread.
 * StartGameEngine later puts the runtime's frame beneath that loading view, and the game's
 * destroySplash message removes it. Lifecycle, permission and activity-result events go to the
 * runtime and to the SDK in the static gameSdk field. The on* methods at the end send SDK results
 * back to the game through callEgretInterface.
 */
package com.ralvarel.dfh3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ralvarel.dfh3.sdk.SdkBase;
import com.ralvarel.dfh3.view.LoadingView;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;
import org.json.JSONTokener;

public class MainActivity extends Activity {
    private final String TAG = "MainActivity";
    /**
     * Engine bridge created in onCreate; every message into or out of the game's scripts passes
     * through it, and callEgretInterface and exitGame skip it when it is null.
     */
    private EgretNativeAndroid nativeAndroid;

    /**
     * Static so that reqPermissionsFinish, which has no instance, can reach the SDK; it is
     * replaced each time onCreate runs, for example after recreate.
     */
    private static SdkBase gameSdk;

    /**
     * Set at the start of onCreate and null before that; ResUtils and other static callers use it
     * as their Context and as the owner of dialogs and toasts.
     */
    public static MainActivity m_pContext;

    public static MainActivity getContext()
    {
        return m_pContext;
    }

    /**
     * Root from activity_main; children are drawn in add order, so views added later (loading
     * view, web page, skip button) sit above earlier ones.
     */
    private RelativeLayout rootView;

    /**
     * Set to null when the game sends destroySplash, after which the progress and tip setters do
     * nothing.
     */
    private LoadingView m_pLoadingView;

    private boolean isShowLogin = false;

    private Button mSkipButton = null;

    /**
     * Holds at most one embedded page: openWebSite creates it only while this is null, and
     * closeWebSite removes it and clears the field.
     */
    private WebView m_pWebView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        m_pContext = this;

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //创建本地对象
        nativeAndroid = new EgretNativeAndroid(this);
        // Without OpenGL ES 2.0 support, setup stops here after the toast, before the SDK, layout
        // and hot update are created.
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }

        // Game files are kept in the app's internal files directory; HotUpdate receives the same
        // path through config.preloadPath.
        String filePath = getContext().getApplicationContext().getFilesDir().getAbsolutePath();
        ResUtils.debug("filePath:" + filePath);
        nativeAndroid.config.preloadPath = filePath;

        // Each activity instance gets a new SDK object, which is given this activity before the
        // runtime is configured.
        gameSdk = SdkBase.createSdk();

        gameSdk.onCreate(this);

        /**
         * 以下为自定义的游戏配置
         * */
        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 30;
        nativeAndroid.config.disableNativeRender = false;
        nativeAndroid.config.clearCache = false;
        nativeAndroid.config.loadingTimeout = 0;

        /**
         * 设置游戏全屏并且绘制到刘海屏
         * */
        nativeAndroid.config.immersiveMode = true;
        nativeAndroid.config.useCutout = true;

        /**
         * 监听runtime传递的消息
         * */
        setExternalInterfaces();

        /**
         * 设置游戏启动的 Url
         * */
        if (!nativeAndroid.initialize(GameConfig.GameUrl)) {
            Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
            return;
        }

        // The layout and view ids are looked up by name at run time through ResUtils, not through
        // generated R constants.
        setContentView(ResUtils.getLayout(this, "activity_main"));
        rootView = findViewById(ResUtils.getId(this, "rootView"));

        // The loading view has to be in rootView before StartHotUpdate, which starts its progress
        // and sets its tip.
        initLoadView();

        StartHotUpdate(false);

    }

    /**
     * Runs after the hot update, as its log line says. It hides the system bars again, initializes
     * the SDK notifier and the SDK, and inserts the runtime's frame at index 0 of rootView so that
     * the loading view stays on top until destroySplash removes it. Because it adds a view, it
     * must run on the UI thread. It always returns true.
     */
    public  boolean StartGameEngine(){


        hideBottomUIMenu();

        ResUtils.debug("热更新结束，启动游戏。。。");
        m_pLoadingView.setLoadTip("游戏启动中...");

        gameSdk.initNotifier(this);
        gameSdk.sdkInit(this);

        FrameLayout rootFrameLayout = nativeAndroid.getRootFrameLayout();
        rootView.addView(rootFrameLayout, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        return true;
    }


    /**
     * Turns a count into a whole percent and posts it to the UI thread, so any thread can call it.
     * Example: cur 30 and total 120 give 3000.0 / 120 = 25.0, which is shown as 25. With total 0
     * the float division gives Infinity, or NaN when cur is also 0, and the int cast turns these
     * into Integer.MAX_VALUE or 0.
     */
    public void setLoadProgress(int cur, int total) {
        if (null == m_pLoadingView) {
            return;
        }
        final float percent = cur * 100.0f / total;
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_pLoadingView.setProgress((int) percent);
            }
        });
    }

    /**
     * Posts the tip text to the loading view on the UI thread; it does nothing once the loading
     * view has been removed.
     */
    public void setLoadTips(String text) {

        if (null == m_pLoadingView) {
            return;
        }
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_pLoadingView.setLoadTip(text);
            }
        });
    }

    /**
     * Runs HotUpdate on a new plain thread so the UI thread stays free; forceLoad is passed
     * through unchanged, and onCreate always passes false.
     */
    private void StartHotUpdate(boolean forceLoad){
        ResUtils.debug("热更新开始。。。");
        m_pLoadingView.startProgress();
        m_pLoadingView.setLoadTip("启动游戏,疯狂载入中...");
        HotUpdate hotUpdate = new HotUpdate(nativeAndroid.config.preloadPath, forceLoad);
        new Thread(hotUpdate).start();
    }

    /**
     * Fills rootView with the loading view and starts its progress; StartHotUpdate starts it again
     * right after.
     */
    private void initLoadView() {
        m_pLoadingView = new LoadingView(this);
        m_pLoadingView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        rootView.addView(m_pLoadingView);
        m_pLoadingView.startProgress();
    }


    /**
     * Shows a notice that cannot be cancelled, and its single button exits the game; the empty
     * cancel label means no second button is added.
     */
    public void showNetworkTip(final String content, final boolean disallowExit) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDialog(content, new ICallback() {
                    public void callback(Object... info)
                    {
                        exitGame();
                    }
                }, "确定", "", false);
            }
        });
    }

    /**
     * This and the lifecycle callbacks below call the framework first and then forward the same
     * event to the SDK.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        gameSdk.onBackPressed();
    }
    @Override
    protected void onStart() {
        super.onStart();
        gameSdk.onStart(this);
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        gameSdk.onRestart(this);
    }
    @Override
    protected void onStop() {
        super.onStop();
        ResUtils.debug("onStop");
        gameSdk.onStop(this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ResUtils.debug("onDestroy");
        gameSdk.onDestroy(this);
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        gameSdk.onActivityResult(this,requestCode,resultCode,data);
    }

    /**
     * Pauses the runtime and then the SDK; onResume resumes them in the same order.
     */
    @Override
    public void onPause() {
        super.onPause();
        nativeAndroid.pause();
        ResUtils.debug("onPause");
        gameSdk.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        nativeAndroid.resume();
        ResUtils.debug("onResume");
        gameSdk.onResume(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here by returning true. If the SDK has its own exit dialog,
        // exiting is left to exitSdk. Otherwise a cancelable confirm dialog appears: its OK button
        // exits the SDK and then the runtime, and its second button only closes the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //游戏退出
            if(gameSdk.isShowExitDialog()){
                gameSdk.exitSdk();
            }else{
                showDialog("您确定要退出游戏吗?", new ICallback() {
                    public void callback(Object... info)
                    {
                        gameSdk.exitSdk();
                        nativeAndroid.exitGame();
                    }
                }, "确定", "返回", true);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ResUtils.debug("onRequestPermissionsResult:"+requestCode+":"+permissions.toString());
        // Results go first to ResUtils, which for request code 0 either opens the login view or
        // shows a refusal toast, and then to the SDK.
        ResUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
        gameSdk.onRequestPermissionsResult(this,requestCode,permissions,grantResults);
    }




    @Override
    public void onWindowFocusChanged(boolean bFocus)
    {
        super.onWindowFocusChanged(bFocus);
        ResUtils.debug("onWindowFocusChanged"+bFocus);
        // Each time the window regains focus, for example after a dialog closes, the system bars
        // are hidden again.
        if(bFocus)
            hideBottomUIMenu();
    }

    /**
     * 设置监听 runtime 发送的消息
     * */
    private void setExternalInterfaces() {

        /**
         * 监听 @onState 消息
         * */
        nativeAndroid.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            // Each handler in this method maps a message name sent by the game's scripts to an
            // action; the three runtime status messages are only logged, at error level.
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onState: " + message);
            }
        });
        /**
         * 监听 @onError 消息
         * */
        nativeAndroid.setExternalInterface("@onError", new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onError: " + message);
            }
        });
        /**
         * 监听 @onJSError 消息
         * */
        nativeAndroid.setExternalInterface("@onJSError", new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onJSError: " + message);
            }
        });


        /**
         * 监听游戏退出
         * */
        nativeAndroid.setExternalInterface("quitGame", new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message) {
                ResUtils.debug("setRuntimeInterface-quitGame");
                // An empty message means a normal quit that ends the process; any other text
                // restarts the activity through forceUpdate, so the hot update runs again.
                if( message.equals(""))
                    exitGame();
                else
                    forceUpdate();
            }
        });

        nativeAndroid.setExternalInterface("getConfig", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                ResUtils.debug("游戏启动：setRuntimeInterface-getConfig");
                gameSdk.sendConfig();
            }
        });

        nativeAndroid.setExternalInterface("destroySplash", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                ResUtils.debug("游戏启动：setRuntimeInterface-destroySplash");

                // Removes the loading view when the game reports its splash is done; clearing the
                // field turns later progress and tip updates into no-ops and makes a repeated
                // destroySplash harmless.
                if (m_pLoadingView != null) {
                    rootView.removeView(m_pLoadingView);
                    m_pLoadingView = null;
                }
            }
        });


        nativeAndroid.setExternalInterface("setLoadTip", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                ResUtils.debug("setRuntimeInterface-setLoadTip");

                // Unlike setLoadTips, this updates the view directly on the callback's thread,
                // with no runOnUiThread.
                if (m_pLoadingView != null) {
                    m_pLoadingView.setLoadTip(s);
                }
            }
        });

        nativeAndroid.setExternalInterface("showlogin", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                // Marks that login was shown, lets the SDK show its login with the game's payload,
                // then sends the game the push id and app name through onGetPushId.
                isShowLogin = true;
                ResUtils.debug("setRuntimeInterface-showlogin");
                gameSdk.showLogin(s);
                onGetPushId();
            }
        });

        nativeAndroid.setExternalInterface("showloginView", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                ResUtils.debug("setRuntimeInterface-showloginView");
                gameSdk.showLoginView();
            }
        });

        nativeAndroid.setExternalInterface("logout", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                ResUtils.debug("setRuntimeInterface-logout");
                gameSdk.logout();
            }
        });


        nativeAndroid.setExternalInterface("setGameRoleInfo", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                ResUtils.debug("setRuntimeInterface-setGameRoleInfo");
                gameSdk.setGameRoleInfo(s);
            }
        });


        nativeAndroid.setExternalInterface("payment", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                ResUtils.debug("setRuntimeInterface-payment");
                gameSdk.payment(s);
            }
        });

        nativeAndroid.setExternalInterface("copyContent", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                //复制文本
                ResUtils.copyContent(s);
            }
        });

        nativeAndroid.setExternalInterface("setSdkInfo", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                ResUtils.debug("setRuntimeInterface-setSdkInfo");
                gameSdk.setSdkInfo(s);
            }
        });

        nativeAndroid.setExternalInterface("realNameVerification", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                ResUtils.debug("setRuntimeInterface-realNameVerification");
                gameSdk.realNameVerification(s);
            }
        });


        nativeAndroid.setExternalInterface("versionUpdate", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                ResUtils.debug("setRuntimeInterface-versionUpdate");
                // The message is treated as a URL and handed to whichever app can view it, which
                // takes the user out of the game.
                Uri uri = Uri.parse(s);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        nativeAndroid.setExternalInterface("gameShare", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                ResUtils.debug("setRuntimeInterface-gameShare");
                gameSdk.showShare(s);
            }
        });


        nativeAndroid.setExternalInterface("hideBottomUIMenu", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                ResUtils.debug("setRuntimeInterface-hideBottomUIMenu");
                hideBottomUIMenu();
            }
        });

        nativeAndroid.setExternalInterface("showVideo", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                ResUtils.debug("setRuntimeInterface-showVideo");
                // Each showVideo builds a new skip button in the top-right corner; mSkipButton
                // keeps the latest one, and endVideo or a tap on the button removes it.
                mSkipButton = createSkipButton();
                rootView.addView(mSkipButton);
            }
        });

        nativeAndroid.setExternalInterface("endVideo", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                ResUtils.debug("setRuntimeInterface-endVideo");
                rootView.removeView(mSkipButton);
            }
        });

        nativeAndroid.setExternalInterface("openWebSite", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                ResUtils.debug("setRuntimeInterface-openWebSite");
                openWebSite(s);
            }
        });

        nativeAndroid.setExternalInterface("closeWebSite", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                ResUtils.debug("setRuntimeInterface-closeWebSite");
                closeWebSite();
            }
        });

    }


    /**
     * Sends a named message with a string payload to the game's scripts; the message is dropped
     * when the runtime has not been created.
     */
    public void callEgretInterface(String name,String content){
        if(nativeAndroid!=null)
        {
            nativeAndroid.callExternalInterface(name,content);
        }
    }


    /**
     * Hides the navigation bar on API 12 to 18, that is above HONEYCOMB and below KITKAT. From
     * KITKAT on it also hides the status bar and uses sticky immersive mode, in which swiped-in
     * bars hide again on their own. On API 11 and below nothing changes.
     */
    public void hideBottomUIMenu() {
        //当前版本大于 Android 3.0 小于 4.4，即可调用隐藏虚拟导航栏
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }


    /**
     * Builds a titled alert. OK runs the callback with a null argument array. A second button is
     * added only when cancel is non-empty, and it just closes the dialog. cancelable decides
     * whether the back key can dismiss the dialog.
     */
    public void showDialog(String content, final ICallback callback, String ok,String cancel,boolean cancelable) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(content);
        dialog.setTitle("提示");

        dialog.setPositiveButton(ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                callback.callback((Object[]) null);
            }
        });
        if(cancel.equals("") == false)
            dialog.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });

        dialog.setCancelable(cancelable);

        dialog.show();
    }


    /**
     * Expects JSON with url, x, y, width and height, the last four measured in a layout 750 units
     * wide. Bad JSON or a missing key makes the method return without doing anything. While a page
     * is already open, the call is ignored and that page's URL stays the same.
     */
    private void openWebSite(String jsonStr){
        ResUtils.debug("openWebSite:"+jsonStr);
        try {
            JSONObject jsonObj = (JSONObject) new JSONTokener(jsonStr).nextValue();
            String url = jsonObj.getString("url");
            int x = jsonObj.getInt("x");
            int y = jsonObj.getInt("y");
            int width = jsonObj.getInt("width");
            int height = jsonObj.getInt("height");

            if(m_pWebView == null){
                DisplayMetrics metrics = getResources().getDisplayMetrics();

                m_pWebView = new WebView(this);
                WebSettings webSetting = m_pWebView.getSettings();
                //支持JS
                webSetting.setJavaScriptEnabled(true);
                m_pWebView.setBackgroundColor(Color.TRANSPARENT);
                m_pWebView.loadUrl(url);

                // Links clicked in the page load in this same WebView instead of leaving the app.
                m_pWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return true;
                    }
                });

                // Converts design units to screen pixels by screen width. Example: on a screen
                // 1080 px wide the ratio is 1.44, so width 500 becomes 720 px and x 100 becomes a
                // left margin of 144 px; the int casts drop fractions.
                float ratio = metrics.widthPixels/750.0f;

                ViewGroup.MarginLayoutParams mvp = new ViewGroup.MarginLayoutParams((int)(1.0f*width*ratio),(int)(1.0f*height*ratio));
                mvp.leftMargin = (int)(1.0f*x*ratio);
                mvp.topMargin = (int)(1.0f*y*ratio);

                // The RelativeLayout params copy the size and margins from mvp; with no alignment
                // rules set, the page is placed at (x, y) from rootView's top-left corner.
                RelativeLayout.LayoutParams rvp = new RelativeLayout.LayoutParams(mvp);
                m_pWebView.setLayoutParams(rvp);
                rootView.addView(m_pWebView);
            }

        } catch (JSONException e) {
            return;
        }
    }

    /**
     * Removes the embedded page and clears the field so that openWebSite can create a new one;
     * does nothing when no page is open.
     */
    private void closeWebSite(){
        if(m_pWebView!=null){
            rootView.removeView(m_pWebView);
            m_pWebView = null;
        }
    }


    /**
     * Anchors a wrap-content button to rootView's top-right corner with 48 dp of top and end
     * margin, which is 144 px each at density 3.0. A tap tells the game to skip the video and then
     * removes the tracked button.
     */
    private Button createSkipButton() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        layoutParams.setMarginEnd(layoutParams.topMargin);

        Button button = new Button(this);
        button.setText("跳过动画");
        button.setTextColor(Color.WHITE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSkipVideo();
                rootView.removeView(mSkipButton);
            }
        });

        button.setBackground(getContext().getResources().getDrawable(R.drawable.shape_cycle_transparent, null));
        button.setLayoutParams(layoutParams);
        return button;
    }


    /**
     * Starts the activity anew: its onCreate runs the hot update again, with the loading view, a
     * new engine and a new SDK, and the game restarts on the result.
     */
    private void forceUpdate() {
        recreate();
    }

    /**
     * Stops the runtime if it exists, finishes the activity, then ends the whole process with
     * System.exit(0), so code after a call to this method never runs.
     */
    public void exitGame() {
        if(nativeAndroid!=null)
        {
            nativeAndroid.exitGame();
        }
        this.finish();
        System.exit(0);
    }

    /**
     * Called by ResUtils when a permission is granted; only request code 0 does anything, and it
     * opens the SDK login view.
     */
    public static void  reqPermissionsFinish(int reqID){
        if(reqID == 0){
            gameSdk.showLoginView();
        }
    }


    //region egret回调

    public void onGetPushId(){
        // Sends the game a JSON object of the form {"pushId": ..., "appName": ...} built from
        // GameConfig; if building it fails, the stack trace is printed and nothing is sent.
        ResUtils.debug("onGetPushId");
        try {
            callEgretInterface("onGetPushId",new JSONStringer().object()
                    .key("pushId").value(GameConfig.PUSH_ID)
                    .key("appName").value(GameConfig.APP_NAME)
                    .endObject().toString());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * This and the methods below forward SDK results to the game under matching message names;
     * those without a payload send an empty string.
     */
    public void onLoginSuccess(String accInfo){
        ResUtils.debug("callEgretInterface-onLoginSuccess1");
        callEgretInterface("onLoginSuccess", accInfo);
        ResUtils.debug("callEgretInterface-onLoginSuccess2");
    }
    public void onGetConfig(String jsonStr){
        ResUtils.debug("callEgretInterface-onGetConfig1");
        callEgretInterface("onGetConfig",jsonStr);
        ResUtils.debug("callEgretInterface-onGetConfig2");
    }

    public void onSkipVideo(){
        callEgretInterface("onSkipVideo","");
    }

    public void onLogoutSuccess(){
        callEgretInterface("onLogoutSuccess","");
    }

    public void onRealNameResult(String jsonStr){
        callEgretInterface("onRealNameResult",jsonStr);
    }

    //endregion

}
