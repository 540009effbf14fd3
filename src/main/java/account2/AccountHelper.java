/*
 * Runs the SDK's account flows: auto-login from a stored account, the launch report with delayed
 * retries, real-name verification, phone binding, and the online-time heartbeat. The heartbeat's
 * reply decides which of the other prompts appear. Each network step goes through WebRequest with
 * a JsonCallback, and its onSuccess, onFailure and onError branches update dialogs, the local
 * account through AccountDao, and preferences. Several flows report their result through
 * ResultCallback.onFailure, where code 0 means success and a non-zero code means failure. Static
 * fields hold the cached core callback, the auto-login loading dialog, and the launch retry
 * counter and delay. Prompts shown once a day or once every few minutes are limited by per-uid
 * timestamps kept in preferences.
 */
package account2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quaviro.sdk.BingoSdkCore;
import com.quaviro.sdk.callback.BingoSDKCallBack;
import com.quaviro.sdk.inner.callback.ResultCallback;
import com.quaviro.sdk.inner.util.DateUtil;
import com.quaviro.sdk.inner.util.LogUtil;
import com.quaviro.sdk.components.utils.ResourceManager;
import com.quaviro.sdk.components.utils.VerifyUtil;
import com.quaviro.sdk.inner.bean.Account;
import com.quaviro.sdk.inner.bean.CheckMobileExist;
import com.quaviro.sdk.inner.bean.EmptyBean;
import com.quaviro.sdk.inner.bean.Game;
import com.quaviro.sdk.inner.bean.GameConfig;
import com.quaviro.sdk.inner.bean.OnlineBean;
import com.quaviro.sdk.inner.bean.UserInfo;
import com.quaviro.sdk.inner.util.ToastUtil;
import com.quaviro.sdk.log.EventLog;
import com.quaviro.sdk.view.BaseDialog;
import com.quaviro.sdk.web.ApiUrls;
import com.quaviro.sdk.web.JsonCallback;
import com.quaviro.sdk.web.StatusCallback;
import com.quaviro.sdk.web.WebRequest;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import account.AccountManager;
import account.AppUtils;
import com.quaviro.sdk.inner.util.BaseParamsUtil;
import account.DialogManager;
import account.PreferenceHelper;
import analytics.GdtReporter;
import analytics.ToutiaoReporter;
import app.session.SdkSession;
import callback.UserInfoCallback;
import database.AccountDao;
import com.quaviro.sdk.inner.session.SessionManager;
import com.quaviro.sdk.worker.OnlineHeartbeatWorker;

/**
 * 账号相关流程：自动登录、实名认证、绑定手机和在线时长同步
 */
public class AccountHelper {
    /**
     * Cached after the first successful lookup. A failed lookup leaves it null, so the
     * next call tries again.
     */
    private static BingoSDKCallBack coreCallback;

    /**
     * Set by autoLogin and dismissed in each branch of its request callback. Because it is static,
     * it holds only the dialog from the most recent autoLogin call.
     */
    private static BaseDialog loginDialog;

    /**
     * Bound to the main looper, so launch retries and the delayed process kill run on the UI
     * thread whichever thread posts them.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Number of launch retries already run. A retry is posted only while this is below 3, and
     * onFailure and onError share the count. It is static, so it counts across every reportLaunch
     * call in the process.
     */
    private static int retryCount = 0;
    /**
     * Wait in milliseconds before the next launch retry. It grows by 5000 after each retry runs.
     */
    private static long retryDelay = 5000;


    /**
     * 从 SessionManager 取出核心回调并缓存
     *
     * @return 核心回调，取不到时为 null
     */
    @SuppressWarnings("all")
    private static BingoSDKCallBack getCoreCallback() {
        // Only a non-null result is cached, so a null result is looked up again on the
        // next call.
        if (null == coreCallback) {
            // Any exception from the session lookup is only printed. The field stays null and null
            // is returned.
            try {
                coreCallback = SessionManager.getInstance().getSdkCallBack();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return coreCallback;
    }

    /**
     * 解析并保存省和市
     *
     * @param context
     */
    public static void saveProvinceCity(final Context context) {
        // The request has no parameters. The raw response text goes to AppUtils, which pulls out
        // the province and city.
        HashMap<String, String> params = new HashMap<>();
        WebRequest.requestRaw("http://whois.pconline.com.cn/ipJson.jsp", params, new StatusCallback() {

            // Status callbacks are ignored, so a failed lookup leaves the previously stored values
            // as they were.
            @Override
            public void onStatus(int errorCode, String errorMsg) {

            }

            @Override
            public void onNotify(String response) {
                String province = AppUtils.getProvince(response);
                String city = AppUtils.getCity(response);

                // Saves when at least one value is non-empty. Both keys are written together, so
                // the other key is written too, even if its value is empty.
                if (!TextUtils.isEmpty(province) || !TextUtils.isEmpty(city)) {
                    PreferenceHelper.getEditor(context)
                            .putString("province", province)
                            .putString("city", city).apply();
                }
            }
        });
    }

    /**
     * Asks the server to send an SMS code to the number. The outcome goes through onFailure: code
     * 0 with a null message on success, and -1 with the server message on failure or error. A null
     * callback is allowed and gets nothing.
     */
    public static void requestSmsCode(final Context context, String phoneNumber, final ResultCallback commonCallback) {
        JSONObject params = new JSONObject();
        // A JSONException is only printed, and the request still goes out with whatever was added.
        try {
            params.put("mobile", phoneNumber);
            params.put("phoneKey", "123");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        WebRequest.request(context, ApiUrls.SEND_CODE, params, new JsonCallback<EmptyBean>(EmptyBean.class) {

            @Override
            public void onSuccess(int errorCode, EmptyBean entity) {
                if (null != commonCallback) {
                    commonCallback.onFailure(0, null);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                LogUtil.i("get code failed: " + errorCode + "\t" + errorMsg);
                if (null != commonCallback) {
                    commonCallback.onFailure(-1, errorMsg);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                LogUtil.i("get code error: " + errorCode + "\t" + errorMsg);
                if (null != commonCallback) {
                    commonCallback.onFailure(-1, errorMsg);
                }
            }
        });
    }

    /**
     * 统计下注册登录
     *
     * @param context
     * @param isLogin
     */
    public static void applyFirstRunState(Context context, boolean isLogin) {
        // The first reporter gets isLogin as given. What goes to the second reporter depends on
        // whether the session is enabled.
        GdtReporter.reportLogin("account", isLogin);
        // 今日头条统计
        if (SdkSession.getInstance().isEnabled()) {
            // With the session enabled, a false isLogin returns here. Nothing more is reported,
            // and is_first_run is left unchanged.
            if (!isLogin) {
                return;
            }
            // Register is reported at once, and the login report follows 3000 ms later.
            ToutiaoReporter.reportRegister("account", true, true);

            // A Handler built with no looper binds to the calling thread's looper, so this method
            // must run on a thread that has one, such as the main thread.
            new Handler().postDelayed(new Runnable() {

                public void run() {
                    ToutiaoReporter.reportLogin("account", true);
                }
            }, 3000);
        } else {
            // With the session disabled, login is reported right away, even when isLogin is false.
            ToutiaoReporter.reportLogin("account", true);
        }

        // Only a login clears the first-run flag. An enabled session with isLogin false never
        // reaches here because of the early return above.
        if (isLogin) {
            PreferenceHelper.getEditor(context).putBoolean("is_first_run", false).apply();
        }
    }

    /**
     * 上报启动事件
     *
     * @param activity
     */
    public static void reportLaunch(final Activity activity) {
        // 起点接口
        JSONObject params = BaseParamsUtil.getLaunchParams(activity);
        // Success does nothing. Failure and error both schedule a delayed call of this whole
        // method, so each retry also logs the launch_game event again.
        WebRequest.request(activity, ApiUrls.LAUNCH_EVENT, params, new JsonCallback<EmptyBean>(EmptyBean.class) {
            @Override
            public void onSuccess(int errorCode, EmptyBean entity) {

            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                LogUtil.i("log start event failed: " + errorMsg);
                // 重试3次
                if (retryCount < 3) {
                    // Trace, assuming each failure arrives after the previous retry runnable has
                    // returned. The first failure posts after 5000 ms, and the run sets the count
                    // to 1 and the delay to 10000. The next retries wait 10000 and then 15000 ms.
                    // Once the count is 3, no further retry is posted.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reportLaunch(activity);
                            // The count and delay change only after the resend call has returned,
                            // not when the retry is posted.
                            retryCount++;
                            retryDelay += 5000;
                        }
                    }, retryDelay);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                LogUtil.i("log start event error: " + errorMsg);
                // Same path as onFailure, with the same counter, so failures and errors together
                // share one budget of three retries.
                if (retryCount < 3) {
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reportLaunch(activity);
                            retryCount++;
                            retryDelay += 5000;
                        }
                    }, retryDelay);
                }
            }
        });

        // 事件日志上报
        params = BaseParamsUtil.getBaseParams(activity);
        // A separate event log entry, built from the base params plus the session's extra data. It
        // is sent right away, whatever the outcome of the launch request.
        try {
            String ext = SdkSession.getInstance().getExtraData();
            LogUtil.i("reportStartData ext: "+ext);
            params.put("ext", ext);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventLog.newInstance().log(activity, "launch_game", params);
    }

    /**
     * 实名认证
     *
     * @param activity
     * @param button
     * @param idCard
     * @param realName
     * @param dialog
     */
    public static void submitRealName(final Activity activity, final Button button,
                                      String idCard, String realName, final BaseDialog dialog, final ResultCallback commonCallback) {
        // The dialog argument is the real-name form. It is dismissed only on success, while the
        // DialogManager copy is dismissed in every branch.
        JSONObject params = new JSONObject();
        try {
            params.put("realName", realName);
            params.put("idCard", idCard);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Shown before the request starts and dismissed in each of the three callback branches.
        final BaseDialog loadDialog = DialogManager.getInstance().showLoadingDialog(activity, null);
        WebRequest.request(activity, ApiUrls.REAL_NAME, params, new JsonCallback<EmptyBean>(EmptyBean.class) {
            @Override
            public void onSuccess(int errorCode, EmptyBean entity) {
                ToastUtil.showShortToast(activity, "实名认证成功");
                // Success order: close the loading and form dialogs, close every limit and
                // anti-addiction dialog, mark the stored account verified, notify the caller with
                // code 0, notify the core callback, then start the heartbeat worker.
                loadDialog.dismiss();
                dialog.dismiss();

                // 实名认证完成，关闭相关弹框
                DialogManager.getInstance().dismissOnlineLimitDialog();
                DialogManager.getInstance().dismissAntiAddictionDialog();
                DialogManager.getInstance().dismissSecondAntiAddictionDialog();
                DialogManager.getInstance().dismissRealNameDialog();
                button.setEnabled(true);
                // Only the logged-in account is updated. If there is none, callbacks still fire
                // but nothing is saved locally.
                Account account = AccountManager.getLoggedInAccount(activity);
                if (null != account) {
                    account.setRealName(true);
                    AccountDao.getInstance().saveAccount(activity, account);
                }
                if (null != commonCallback) {
                    commonCallback.onFailure(0, "实名成功");
                }
                notifyRealNameSuccess();
                // 实名成功开启计时器
                OnlineHeartbeatWorker.getInstance().start();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // Failure and error behave alike: re-enable the button, show the server message,
                // then report code 1 to the caller and the core callback.
                loadDialog.dismiss();
                button.setEnabled(true);
                DialogManager.getInstance().dismissRealNameDialog();
                ToastUtil.showShortToast(activity, errorMsg);
                if (null != commonCallback) {
                    commonCallback.onFailure(1, "实名失败");
                }
                notifyRealNameFailed();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                loadDialog.dismiss();
                button.setEnabled(true);
                DialogManager.getInstance().dismissRealNameDialog();
                ToastUtil.showShortToast(activity, errorMsg);
                if (null != commonCallback) {
                    commonCallback.onFailure(1, "实名失败");
                }
                notifyRealNameFailed();
            }
        });
        // Disabled right after the request is queued and re-enabled in every branch, so a second
        // tap can't resubmit while the request is in flight.
        button.setEnabled(false);
    }

    /**
     * 绑定手机号
     *
     * @param activity
     * @param phone
     * @param code
     */
    public static void bindPhone(final Activity activity, final String phone, String code,
                                 final ResultCallback commonCallback) {
        // Uses the base params plus the number and code. A toast shows in every branch. The result
        // goes through onFailure: 0 on success, -1 with the server message otherwise.
        JSONObject params = BaseParamsUtil.getBaseParams(activity);
        try {
            params.put("mobile", phone);
            params.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        WebRequest.request(activity, ApiUrls.BIND_MOBILE, params, new JsonCallback<EmptyBean>(EmptyBean.class) {

            @Override
            public void onSuccess(int errorCode, EmptyBean entity) {
                ToastUtil.showShortToast(activity, "手机绑定成功");
                if (null != commonCallback) {
                    commonCallback.onFailure(0, null);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                ToastUtil.showShortToast(activity, "手机绑定失败: " + errorMsg);
                if (null != commonCallback) {
                    commonCallback.onFailure(-1, errorMsg);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ToastUtil.showShortToast(activity, "手机绑定失败: " + errorMsg);
                if (null != commonCallback) {
                    commonCallback.onFailure(-1, errorMsg);
                }
            }
        });
    }

    /**
     * 弹出实名验证
     *
     * @param activity
     * @param isForceRealName
     * @param isCloseVisible
     * @param isCancelVisible
     */
    public static void showRealNameDialog(final Activity activity, final boolean isForceRealName,
                                          final boolean isCloseVisible, final boolean isCancelVisible) {
        // Same as showRealNameDialogWithCallback with no result callback, so only the core
        // callback hears the outcome.
        showRealNameDialogWithCallback(activity, isForceRealName, isCloseVisible, isCancelVisible, null);

    }

    /**
     * 使用本地保存的账号自动登录
     *
     * @param activity
     * @param account
     * @param sdkCallBack
     * @param userInfoCallback
     */
    public static void autoLogin(final Activity activity, String account,
                                 final BingoSDKCallBack sdkCallBack, final UserInfoCallback userInfoCallback) {
        // Runs only when the stored account has both a key and an encrypted password. Otherwise it
        // returns with no callback, so userInfoCallback is never called.
        final Account accountBean = AccountDao.getInstance().getAccount(activity, account);
        if (accountBean != null && !TextUtils.isEmpty(accountBean.getP_key())
                && !TextUtils.isEmpty(accountBean.getPassword())) {
            // The decrypted password is sent in the request and also passed to onLoginSuccess,
            // which registers the account again with it.
            final String password = AccountManager.decryptPassword(accountBean.getP_key(), accountBean.getPassword());
            final JSONObject params = BaseParamsUtil.getBaseParams(activity);
            loginDialog = DialogManager.getInstance().showLoadingDialog(activity, "自动登录中");

            try {
                // The login name sent is the account's showing uid, not its user name.
                params.put("userName", accountBean.getShowingUid());
                params.put("password", password);
                WebRequest.request(activity, ApiUrls.LOGIN, params, new JsonCallback<UserInfo>(UserInfo.class) {
                    @Override
                    public void onSuccess(int errorCode, UserInfo entity) {
                        if (AccountHelper.loginDialog != null) {
                            loginDialog.dismiss();
                        }
                        onLoginSuccess(activity, password, entity, accountBean.getShowingUid(), userInfoCallback);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        LogUtil.i("auto login failed: " + errorCode + "\t" + errorMsg);
                        if (AccountHelper.loginDialog != null) {
                            loginDialog.dismiss();
                        }

                        // For code 1002, the anti-addiction dialog opens in place of a failure
                        // result, and userInfoCallback gets no call in this branch.
                        if (errorCode == 1002) {
                            BaseDialog dialog = DialogManager.getInstance()
                                    .showAntiAddictionDialog(activity, errorMsg, false);
                            if (null != dialog) {

                                dialog.setOnClickListener(ResourceManager.getId(activity, "btn_realName"), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Flags: not forced, close button hidden, cancel visible.
                                        AccountHelper.showRealNameDialog(activity, false, false, true);
                                    }
                                });
                            }
                        } else {
                            onLoginFailed(errorMsg, userInfoCallback);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        LogUtil.i("auto login error: " + errorCode + "\t" + errorMsg);
                        if (AccountHelper.loginDialog != null) {
                            loginDialog.dismiss();
                        }
                        onLoginFailed(errorMsg, userInfoCallback);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Prompts only a logged-in account with no bound phone. Bind type 2 shows once per calendar
     * day per uid, and 3 shows on every call. Other values, or a missing config or game section,
     * show nothing.
     */
    public static void promptBindPhone(Activity activity) {
        Account account = AccountManager.getLoggedInAccount(activity);
        if (null != account && !account.isBindPhone()) {
            // 获取配置接口信息
            GameConfig config = BingoSdkCore.getInstance().getGameConfig();
            if (null != config && config.getGame() != null) {
                int bindPhoneType = config.getGame().getBindMobileType();
                // 2-每天提示一次，3-每次直接提示
                if (bindPhoneType == 2) {
                    // The timestamp is read as an Object and parsed from its string form. A
                    // missing value becomes 0, the epoch, which is never today, so the first call
                    // always shows the prompt.
                    Object object = PreferenceHelper.getValue(activity, "bind_mobile_show_time" + account.getUid());
                    long lastShowTime = null == object ? 0 : Long.parseLong(object.toString());
                    if (!DateUtil.isSameDay(new Date(lastShowTime), new Date(System.currentTimeMillis()))) {
                        showBindPhoneNow(activity);
                        // Saved after the dialog is shown, so the next call on the same day is
                        // skipped.
                        PreferenceHelper.getEditor(activity)
                                .putLong("bind_mobile_show_time" + account.getUid(),
                                        System.currentTimeMillis()).apply();
                    }
                } else if (bindPhoneType == 3) {
                    showBindPhoneNow(activity);
                }
            }
        }
    }

    /**
     * Non-forced prompt: close and back stay allowed, and no existing bind dialog is dismissed
     * first.
     */
    private static void showBindPhoneNow(Activity activity) {
        AccountHelper.showBindPhoneDialog(activity, false, false);
    }

    /**
     * 绑定手机弹框
     *
     * @param activity
     * @param cannotCancel        hides the close button and blocks back, for a forced prompt
     * @param forceCancelExisting dismisses a bind dialog already showing first
     */
    public static void showBindPhoneDialog(final Activity activity, final boolean cannotCancel, boolean forceCancelExisting) {

        // The flags are passed in DialogManager's order (forceCancelExisting, cannotCancel). The
        // returned dialog is used without a null check.
        final BaseDialog dialog = DialogManager.getInstance()
                .showBindPhoneDialog(activity, forceCancelExisting, cannotCancel);

        // Views are found by resource name and cast straight to Button or EditText, so the layout
        // must use those types for these ids.
        final Button bindPhone = (Button) dialog.getView(
                ResourceManager.getId(activity, "btn_bind_phone"));

        final Button getCode = (Button) dialog.getView(
                ResourceManager.getId(activity, "btn_get_code"));

        final EditText phoneNum = (EditText) dialog.getView(
                ResourceManager.getId(activity, "et_bind_phone_number"));

        final EditText code = (EditText) dialog.getView(
                ResourceManager.getId(activity, "et_bingo_code"));

        // 绑定手机
        bindPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both inputs are trimmed here before checking.
                String phoneStr = phoneNum.getText().toString().trim();

                String codeStr = code.getText().toString().trim();

                // Checks run in order: phone format first, then a non-empty code. Only the first
                // problem found is shown.
                if (!AppUtils.isPhoneNumber(phoneStr)) {
                    ToastUtil.showShortToast(activity, "手机号码不正确");
                } else if (TextUtils.isEmpty(codeStr)) {
                    ToastUtil.showShortToast(activity, "请输入验证码");
                } else {
                    bindPhone(activity, phoneStr, codeStr, new ResultCallback() {

                        // Inside this callback, code is the int result, which hides the code
                        // EditText.
                        @Override
                        public void onFailure(int code, String msg) {
                            // On success the dialog closes and the local account is marked bound.
                            // On failure only a toast shows, and only while the activity is not
                            // finishing.
                            if (code == 0) {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                // 更新状态
                                Account account = AccountManager.getLoggedInAccount(activity);
                                if (null != account) {
                                    account.setBindPhone(true);
                                    AccountDao.getInstance().saveAccount(activity, account);
                                }
                            } else {
                                if (!activity.isFinishing()) {
                                    ToastUtil.showShortToast(activity, "绑定手机失败:" + msg);
                                }
                            }
                        }
                    });

                }
            }
        });

        // 获取验证码
        getCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not trimmed, unlike in the bind handler, so the number is checked exactly as
                // typed.
                String phoneStr = phoneNum.getText().toString();
                if (AppUtils.isPhoneNumber(phoneStr)) {

                    // 检测手机号是否存在
                    checkMobileAndSendCode(activity, phoneStr, getCode);
                } else {
                    ToastUtil.showShortToast(activity, "手机号码不正确");

                }
            }
        });
    }

    /**
     * 检测手机号
     *
     * @param activity
     * @param phoneNumber
     * @param getCode
     */
    private static void checkMobileAndSendCode(final Activity activity, final String phoneNumber, final Button getCode) {
        // Sends a code only when the server says the number is not bound to another account. An
        // existing number gets a long toast, and no SMS is sent.
        JSONObject params = new JSONObject();
        try {
            params.put("mobile", phoneNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 检测手机号
        WebRequest.request(activity, ApiUrls.CHECK_MOBILE_EXIST, params, new JsonCallback<CheckMobileExist>(CheckMobileExist.class) {
            @Override
            public void onSuccess(int errorCode, CheckMobileExist entity) {
                if (entity.isExistMobile()) {
                    ToastUtil.showLongToast(activity, "当前手机号已绑定其他账号,请更换手机号码");
                } else {
                    // The button stays disabled from here. On a send failure it is re-enabled at
                    // once. On success it is re-enabled 30000 ms later with resend text.
                    getCode.setEnabled(false);
                    getCode.setText("发送中");

                    requestSmsCode(activity, phoneNumber, new ResultCallback() {

                        @Override
                        public void onFailure(int code, String message) {
                            // If the activity is finishing, the result is dropped, and the button
                            // keeps its disabled, sending state.
                            if (!activity.isFinishing()) {
                                if (code == 0) {
                                    ToastUtil.showShortToast(activity, "短信发送成功");
                                    getCode.setText("发送成功");
                                    new Handler().postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            getCode.setEnabled(true);
                                            getCode.setText("重新发送");
                                        }
                                    }, 30000);
                                } else {
                                    ToastUtil.showShortToast(activity, "短信发送失败: " + message);
                                    getCode.setEnabled(true);
                                    getCode.setText("重新发送");
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // The button was not yet disabled on this path, so only a toast is needed.
                ToastUtil.showShortToast(activity, "获取验证码失败:" + errorMsg);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ToastUtil.showShortToast(activity, "获取验证码失败:" + errorMsg);
            }
        });
    }

    /**
     * Shows the real-name dialog, logs a showRealNameSuccess event, then wires up submit, close
     * and back. isForceRealName makes close and back do nothing. The result callback reaches
     * submitRealName only; close and back report to the core callback alone.
     */
    public static void showRealNameDialogWithCallback(Activity activity, boolean isForceRealName,
                                                      boolean isCloseVisible, boolean isCancelVisible,
                                                      ResultCallback commonCallback) {
        BaseDialog dialog = DialogManager.getInstance()
                .showRealNameDialog(activity, isForceRealName,
                        isCloseVisible, isCancelVisible);

        JSONObject infoJson = BaseParamsUtil.getBaseParams(activity);
        try {
            // Any exception, including one from a missing saved account, is swallowed, and the
            // event is then logged without a userId.
            infoJson.put("userId", AccountManager.getSavedAccount(activity).getUid());
        } catch (Exception e) {

        }
        // A null dialog returns before the event is logged, so no event is sent and no listeners
        // are set.
        if (dialog == null) {
            Log.e("Bingo_SDK", "showRealNameDialog: dialog is null");
            return;
        }

        EventLog.newInstance().log(activity, "showRealNameSuccess", infoJson);

        final EditText realName = (EditText) dialog.getView(
                ResourceManager.getId(activity, "et_real_name"));

        final EditText cardId = (EditText) dialog.getView(
                ResourceManager.getId(activity, "et_real_name_id"));

        final Button realNameButton = (Button) dialog.getView(
                ResourceManager.getId(activity, "btn_real_name"));

        // 实名
        dialog.setOnClickListener(ResourceManager.getId(activity, "btn_real_name"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Not trimmed. Checks run in order: name present, id present, then id format. Only
                // the first problem found is shown.
                String name = realName.getText().toString();
                String id = cardId.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.showShortToast(activity, "请输入真实姓名");
                } else if (TextUtils.isEmpty(id)) {
                    ToastUtil.showShortToast(activity, "请输入身份证号码");
                } else if (!VerifyUtil.isIDCardNumberValid(id)) {
                    ToastUtil.showShortToast(activity, "身份证号码不合规");
                } else {
                    // The form dialog and the caller's callback are passed along, so
                    // submitRealName can close the form and report to the caller.
                    submitRealName(activity, realNameButton, id, name, dialog, commonCallback);
                }

            }
        });

        dialog.setOnClickListener(ResourceManager.getId(activity, "iv_close"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A forced dialog ignores the close tap. Otherwise it is closed and the core
                // callback gets a failure with code 1.
                if (!isForceRealName) {
                    dialog.dismiss();
                    DialogManager.getInstance().dismissRealNameDialog();
                    notifyRealNameFailed();
                }
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // Back is consumed only when not forced. When forced, this returns false and
                // leaves the key to the dialog's default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && !isForceRealName) {
                    dialog.dismiss();
                    notifyRealNameFailed();
                    DialogManager.getInstance().dismissRealNameDialog();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 同步在线时长
     *
     * @param activity
     */
    public static void syncOnlineTime(final Activity activity, int interval) {
        // Nothing is sent for a null or finishing activity.
        if (activity == null || activity.isFinishing()) {
            LogUtil.e("activity is null or finishing, skip sync");
            return;
        }
        JSONObject params = BaseParamsUtil.getBaseParams(activity);
        try {
            params.put("timeInterval", interval);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The reply decides the prompts in order: real name, phone binding, then the online-limit
        // dialog. The first two run before the showBox check, so they are decided whether or not
        // the limit box appears.
        WebRequest.request(activity, ApiUrls.ONLINE_TIME, params, new JsonCallback<OnlineBean>(OnlineBean.class) {
            @Override
            public void onSuccess(int errorCode, OnlineBean entity) {
                LogUtil.i("同步在线时间成功: " + entity);
                final Account accountBean = AccountManager.getLoggedInAccount(activity);

                if (null == accountBean) {
                    LogUtil.i("本地账号为空");
                    return;
                }

                // A server flag of 1 with an unverified account forces the dialog. Otherwise the
                // config-based check runs if enabled. It is given the static field directly, not
                // getCoreCallback().
                if (entity.isForceRealName() == 1 && !accountBean.isRealName()) {
                    showRealNameDialog(activity, true, false, false);
                } else {
                    if (BingoSdkCore.getInstance().showRealName()) {
                        checkRealNameOnLaunch(activity, coreCallback);
                    }
                }

                // Same pattern for binding: the server flag forces a non-cancellable dialog;
                // otherwise the optional daily or every-time prompt runs.
                if (entity.isForceBindMobile() == 1 && !accountBean.isBindPhone()) {
                    showBindPhoneDialog(activity, true, false);
                } else {
                    if (BingoSdkCore.getInstance().showBind()) {
                        promptBindPhone(activity);
                    }
                }

                // 显示防沉迷和游戏在线时长
                if (!entity.isShowBox()) {
                    return;
                }

                LogUtil.i("显示防沉迷限制弹框");

                // The timestamp is kept per uid, so each account has its own throttle.
                Object object = PreferenceHelper.getValue(activity,
                        "limit_show_time" + accountBean.getUid());
                long lastShowTime = null == object ? 0 : Long.parseLong(object.toString());

                long now = System.currentTimeMillis();

                // 4 * 60 * 1000 = 240000 ms. For example, last shown 200000 ms ago returns here,
                // while 250000 ms ago shows the dialog again.
                if (now - lastShowTime < 4 * 60 * 1000) {
                    LogUtil.i("距离上一次显示不到4分钟");
                    return;
                }

                final BaseDialog dialog = DialogManager.getInstance().showOnlineLimitDialog(activity, entity);
                // Saved before the null check, so even a dialog that failed to show starts the
                // 4-minute window.
                PreferenceHelper.getEditor(activity)
                        .putLong("limit_show_time" + accountBean.getUid(), now).apply();

                if (null == dialog) {
                    return;
                }

                // 弹框按钮点击
                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int id = v.getId();

                        // 退出
                        if (id == ResourceManager.getId(activity, "btn_exit")) {
                            // The SDK is released first, then the app's own process is killed 500
                            // ms later on the main handler.
                            BingoSdkCore.getInstance().release();
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Process.killProcess(Process.myPid());
                                }
                            }, 500);
                            return;
                        } else if (id == ResourceManager.getId(activity, "btn_cancel")) {//继续游戏
                            dialog.dismiss();
                        } else if (id == ResourceManager.getId(activity, "btn_realName")) { //实名认证
                            // isContinueGame decides whether the limit dialog closes behind the
                            // real-name dialog or stays open under it.
                            if (entity.isContinueGame()) {
                                dialog.dismiss();
                            }

                            GameConfig info = BingoSdkCore.getInstance().getGameConfig();

                            // A config without its game section means the dialog is not forced.
                            boolean isForce = info == null || info.getGame() == null ? false : (info.getGame().getForceRealName() == 1);

                            showRealNameDialog(activity, isForce, true, true);
                        }
                    }
                };
                // One listener serves all three buttons, told apart by the clicked view's id.
                dialog.setOnClickListener(ResourceManager.getId(activity, "btn_cancel"), clickListener);
                dialog.setOnClickListener(ResourceManager.getId(activity, "btn_exit"), clickListener);
                dialog.setOnClickListener(ResourceManager.getId(activity, "btn_realName"), clickListener);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                LogUtil.i("online heartbeat failed: " + errorMsg);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                LogUtil.i("online heartbeat error: " + errorMsg);
            }
        });
    }

    /**
     * With a null callback nothing happens, so a successful login is neither saved locally nor
     * reported.
     */
    private static void onLoginSuccess(Context context, String password, UserInfo entity, String showingUid, UserInfoCallback userInfoCallback) {
        if (null != userInfoCallback) {
            AccountManager.registerAccount(context, entity.getUserName(), password, entity, showingUid);
            userInfoCallback.onUserInfo(true, null, entity);
            GdtReporter.reportLogin("account", true);
            // 今日头条统计
            ToutiaoReporter.reportLogin("account", true);
        }
    }

    /**
     * The message is passed on, and the user info is null on failure.
     */
    private static void onLoginFailed(String errorMsg, UserInfoCallback userInfoCallback) {
        if (null != userInfoCallback) {
            userInfoCallback.onUserInfo(false, errorMsg, null);
        }
    }


    /**
     * Reports code 1 to the core callback and logs realNameFailed. If no core callback is found,
     * it returns early and no event is logged.
     */
    private static void notifyRealNameFailed() {

        // Reads through the cached getter, which retries the session lookup whenever the cache is
        // still null.
        BingoSDKCallBack callBack = AccountHelper.getCoreCallback();
        if (callBack == null) {
            Log.e("Bingo", "coreCallback is null");
            return;
        }
        callBack.onRealNameFinished(1);
        Activity activity = BingoSdkCore.getInstance().getActivity();
        JSONObject params = BaseParamsUtil.getBaseParams(activity);
        try {
            params.put("userId", AccountManager.getSavedAccount(activity).getUid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventLog.newInstance().log(activity, "realNameFailed", params);
    }

    /**
     * Same as the failure path with code 0 and a realNameSuccess event. Here any exception while
     * adding userId is swallowed, so the event is logged without it.
     */
    private static void notifyRealNameSuccess() {
        BingoSDKCallBack callBack = AccountHelper.getCoreCallback();
        if (callBack == null) {
            Log.e("Bingo", "coreCallback is null");
            return;
        }
        callBack.onRealNameFinished(0);
        Activity activity = BingoSdkCore.getInstance().getActivity();
        JSONObject params = BaseParamsUtil.getBaseParams(activity);
        try {
            params.put("userId", AccountManager.getSavedAccount(activity).getUid());
        } catch (Exception e) {

        }
        EventLog.newInstance().log(activity, "realNameSuccess", params);
    }

    /**
     * 按游戏配置提示实名认证
     *
     * @param activity
     * @param sdkCallBack
     */
    private static void checkRealNameOnLaunch(Activity activity, BingoSDKCallBack sdkCallBack) {
        // Same per-day or every-time scheme as promptBindPhone, but with realNameType and the
        // real_name_show_time key. The dialog hides close and cancel, and it is forced only when
        // forceRealName is 1.
        final Account account = AccountManager.getLoggedInAccount(activity);
        if (null != account && !account.isRealName()) {
            GameConfig gameConfig = BingoSdkCore.getInstance().getGameConfig();
            if (null != gameConfig && gameConfig.getGame() != null) {
                Game game = gameConfig.getGame();

                int realNameType = game.getRealNameType();
                // 2-每天提示一次，3-每次直接提示
                if (realNameType == 2) {
                    Object object = PreferenceHelper.getValue(activity, "real_name_show_time" + account.getUid());
                    // A missing timestamp becomes 0, the epoch, which is never today, so the first
                    // check on a device shows the prompt.
                    long lastShowTime = null == object ? 0 : Long.parseLong(object.toString());
                    if (!DateUtil.isSameDay(new Date(lastShowTime), new Date(System.currentTimeMillis()))) {
                        boolean isForce = game.getForceRealName() == 1;
                        showRealNameDialog(activity, isForce, false, false);
                        // Saved after showing, so further calls on the same day skip the prompt
                        // even if it was dismissed.
                        PreferenceHelper.getEditor(activity)
                                .putLong("real_name_show_time" + account.getUid(),
                                        System.currentTimeMillis()).apply();
                    }
                } else if (realNameType == 3) {
                    boolean isForce = game.getForceRealName() == 1;

                    showRealNameDialog(activity, isForce, false, false);
                }
            }
        }
    }
}
