/*
 * Drives the account follow-up flows around login: it shows real-name and phone-binding dialogs,
 * sends their input to server endpoints through WebRequest with JsonCallback, saves the changed
 * Account on success, and reports outcomes to the game's BingoSDKCallBack and to EventLog. A
 * periodic online heartbeat returns server flags that decide whether those dialogs open in forced
 * form and whether an anti-addiction limit dialog appears. Other static methods report launch,
 * registration, purchase and voucher state, and fetch an OAID certificate and an IP location. The
 * only shared state is static: a main-thread Handler for delayed work, plus a retry counter and
 * delay used by the launch report.
 */
package com.quaviro.sdk.web;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quaviro.sdk.BingoSdkCore;
import com.quaviro.sdk.callback.BingoSDKCallBack;
import com.quaviro.sdk.channel.ChannelTt;
import com.quaviro.sdk.db.AccountDao;
import com.quaviro.sdk.inner.bean.Account;
import com.quaviro.sdk.inner.bean.CheckMobileExist;
import com.quaviro.sdk.inner.bean.EmptyBean;
import com.quaviro.sdk.inner.bean.Game;
import com.quaviro.sdk.inner.bean.OnlineBean;
import com.quaviro.sdk.inner.bean.OrderInfo;
import com.quaviro.sdk.inner.bean.ReportState;
import com.quaviro.sdk.inner.bean.Vouchers;
import com.quaviro.sdk.inner.callback.ResultCallback;
import com.quaviro.sdk.inner.session.SessionManager;
import com.quaviro.sdk.inner.util.AccountUtil;
import com.quaviro.sdk.inner.util.BaseParamsUtil;
import com.quaviro.sdk.inner.util.DateUtil;
import com.quaviro.sdk.inner.util.DialogManager;
import com.quaviro.sdk.inner.util.LogUtil;
import com.quaviro.sdk.inner.util.PrefsUtil;
import com.quaviro.sdk.inner.util.ResourceManager;
import com.quaviro.sdk.inner.util.SdkUtils;
import com.quaviro.sdk.inner.util.ToastUtil;
import com.quaviro.sdk.interf.SdkInterface;
import com.quaviro.sdk.log.EventLog;
import com.quaviro.sdk.view.BaseDialog;
import com.quaviro.sdk.worker.OnlineHeartbeatWorker;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class for account verification, phone binding, real-name authentication, and event reporting.
 */
public abstract class AccountVerifyHelper {
    /**
     * Bound to the main looper, so the delayed voucher display, the launch-report retries and the
     * process kill all run on the UI thread, whichever thread posts them.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Shared by every call to reportLaunchEvent in the process. It is raised only inside the
     * posted retry task, after the new request has been issued.
     */
    private static int retryCount = 0;                 // 当前重试次数
    private static final int MAX_RETRY_TIMES = 3;        // 最大重试次数
    /**
     * Raised by 5000 ms after each retry, so successive retries wait 5 s, 10 s and 15 s.
     */
    private static long retryDelayMillis = 5000L;        // 默认5秒

    /**
     * 提交实名信息
     */
    public static void submitRealName(final Activity activity, final Button button, final String idNumber, final String realName, final BaseDialog dialog, final ResultCallback errorCallback) {
        // The payload is a fresh JSONObject without the base params other requests use. put with
        // literal keys and String values does not raise JSONException here, so the empty catch
        // only satisfies the checked exception.
        JSONObject json = new JSONObject();
        try {
            json.put("realName", realName);
            json.put("idCard", idNumber);
        } catch (JSONException e) {
        }
        // The loading dialog is dismissed on every callback path. The real-name dialog is closed
        // only on success, so after a failure the user can correct the input and submit again.
        final BaseDialog waitDialog = DialogManager.getInstance().showLoadingDialog(activity, null);
        // onError and onFailure are handled the same way: toast the message, re-enable the button,
        // report code 1 to the caller, and notify the game through onRealNameFailed.
        WebRequest.request(activity, ApiUrls.REAL_NAME, json, new JsonCallback<EmptyBean>(EmptyBean.class) {
            @Override
            public void onError(int code, String error) {
                waitDialog.dismiss();
                button.setEnabled(true);
                ToastUtil.showShortToast(activity, error);
                if (errorCallback != null) {
                    errorCallback.onFailure(1, "实名失败");
                }
                AccountVerifyHelper.onRealNameFailed();
            }

            @Override
            public void onSuccess(int code, EmptyBean emptyBean) {
                ToastUtil.showShortToast(activity, "实名认证成功");
                waitDialog.dismiss();
                dialog.dismiss();
                button.setEnabled(true);
                // Marks the cached account as real-named and saves it. That flag is what stops
                // showRealNameIfNeeded and the heartbeat from prompting again.
                Account account = AccountUtil.getCurrentAccount(activity);
                if (account != null) {
                    account.setRealName(true);
                    AccountDao.getInstance().saveAccount(activity, account);
                }
                if (errorCallback != null) {
                    // ResultCallback carries success as code 0 and failure as 1, so listeners must
                    // branch on the code and not on the method name.
                    errorCallback.onFailure(0, "实名成功");
                }
                AccountVerifyHelper.onRealNameSuccess();
                // The heartbeat worker is started only after a successful verification, and only
                // after the game and the event log have been notified.
                OnlineHeartbeatWorker.getInstance().start();
            }

            @Override
            public void onFailure(int code, String message) {
                waitDialog.dismiss();
                button.setEnabled(true);
                ToastUtil.showShortToast(activity, message);
                if (errorCallback != null) {
                    errorCallback.onFailure(1, "实名失败");
                }
                AccountVerifyHelper.onRealNameFailed();
            }
        });
        // Disabled right after the request is dispatched, so repeated taps cannot submit twice.
        // Every callback path turns the button back on.
        button.setEnabled(false);
    }

    /**
     * 获取验证码
     */
    public static void requestSmsCode(Context context, String phoneNumber, ResultCallback errorCallback) {
        // Only the mobile number is sent, without base params.
        JSONObject json = new JSONObject();
        try {
            json.put("mobile", phoneNumber);
        } catch (JSONException e) {
        }
        // Shows no UI of its own. It reports through ResultCallback with code 0 and a null message
        // on success, and code -1 with the server message on either error path.
        WebRequest.request(context, ApiUrls.SEND_CODE, json, new JsonCallback<EmptyBean>(EmptyBean.class) {
            @Override
            public void onError(int code, String error) {
                LogUtil.i("get code error: " + code + "\t" + error);
                if (errorCallback != null) {
                    errorCallback.onFailure(-1, error);
                }
            }

            @Override
            public void onSuccess(int code, EmptyBean emptyBean) {
                if (errorCallback != null) {
                    errorCallback.onFailure(0, null);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                LogUtil.i("get code failed: " + code + "\t" + message);
                if (errorCallback != null) {
                    errorCallback.onFailure(-1, message);
                }
            }
        });
    }

    /**
     * 手机绑定
     */
    public static void bindPhone(final Activity activity, String phoneNumber, String phoneCode, final ResultCallback errorCallback) {
        // Unlike requestSmsCode, this payload starts from the base params and then adds the number
        // and the SMS code.
        JSONObject json = BaseParamsUtil.getBaseParams(activity);
        try {
            json.put("mobile", phoneNumber);
            json.put("code", phoneCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Shows a toast itself on every outcome, then reports code 0 with a null message, or code
        // -1 with the error text.
        WebRequest.request(activity, ApiUrls.BIND_MOBILE, json, new JsonCallback<EmptyBean>(EmptyBean.class) {
            @Override
            public void onError(int code, String error) {
                ToastUtil.showShortToast(activity, "手机绑定失败: " + error);
                if (errorCallback != null) {
                    errorCallback.onFailure(-1, error);
                }
            }

            @Override
            public void onSuccess(int code, EmptyBean bean) {
                ToastUtil.showShortToast(activity, "手机绑定成功");
                if (errorCallback != null) {
                    errorCallback.onFailure(0, null);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                ToastUtil.showShortToast(activity, "手机绑定失败: " + message);
                if (errorCallback != null) {
                    errorCallback.onFailure(-1, message);
                }
            }
        });
    }

    /**
     * 显示实名认证弹窗（无回调）
     */
    public static void showRealNameDialog(Activity activity, boolean forceRealName, boolean showClose) {
        // With a null callback, submitRealName skips the caller notification, but the game
        // callback and the event log still fire.
        showRealNameDialogWithCallback(activity, forceRealName, showClose, null);
    }

    /**
     * 显示实名认证弹窗（带回调）
     */
    public static void showRealNameDialogWithCallback(final Activity activity, final boolean forceRealName, final boolean showClose, final ResultCallback callback) {
        // When DialogManager returns null, the method logs and returns before it logs the show
        // event or attaches any listener. The userId params are built before that check either
        // way.
        final BaseDialog dialog = DialogManager.getInstance().showRealNameDialog(activity, forceRealName, showClose);
        JSONObject params = BaseParamsUtil.getBaseParams(activity);
        try {
            Account account = AccountUtil.getCurrentAccount(activity);
            // When no account is cached, a fixed marker string is used as the userId, so the event
            // still carries the key.
            String uid = account != null ? account.getUid() : "be-null";
            params.put("userId", uid);
        } catch (Exception e) {
        }
        if (dialog == null) {
            Log.e("Bingo_SDK", "showRealNameDialog: dialog is null");
            return;
        }
        EventLog.newInstance().log(activity, "showRealNameSuccess", params);
        final EditText nameInput = (EditText) dialog.getView(ResourceManager.getId(activity, "et_real_name"));
        final EditText idInput = (EditText) dialog.getView(ResourceManager.getId(activity, "et_real_name_id"));
        Button confirmBtn = (Button) dialog.getView(ResourceManager.getId(activity, "btn_real_name"));
        // One listener serves both the confirm button and the close icon. It branches on the view
        // id, resolved by resource name at click time.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == ResourceManager.getId(activity, "btn_real_name")) {
                    String realName = nameInput.getText().toString();
                    String idNumber = idInput.getText().toString();
                    // Checks run in order: name, then id number, then SdkUtils.isValidIdCard. Only
                    // input that passes all three is submitted, and the confirm button is passed
                    // along so submitRealName can disable it.
                    if (TextUtils.isEmpty(realName)) {
                        ToastUtil.showShortToast(activity, "请输入真实姓名");
                    } else if (TextUtils.isEmpty(idNumber)) {
                        ToastUtil.showShortToast(activity, "请输入身份证号码");
                    } else if (SdkUtils.isValidIdCard(idNumber)) {
                        submitRealName(activity, confirmBtn, idNumber, realName, dialog, callback);
                    } else {
                        ToastUtil.showShortToast(activity, "身份证号码不合规");
                    }
                } else if (id == ResourceManager.getId(activity, "iv_close")) {
                    // With forceRealName true the close icon does nothing, so the dialog closes
                    // only after a successful submit. Otherwise closing counts as a failure and
                    // schedules the voucher display.
                    if (!forceRealName) {
                        dialog.dismiss();
                        AccountVerifyHelper.onRealNameFailed();
                        AccountVerifyHelper.scheduleVoucherDisplay();
                    }
                }
            }
        };
        dialog.setOnClickListener(ResourceManager.getId(activity, "iv_close"), clickListener);
        dialog.setOnClickListener(ResourceManager.getId(activity, "btn_real_name"), clickListener);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // The back key behaves like the close icon. When not forced, the key is consumed
                // and treated as a failure. When forced, the method returns false and leaves the
                // key to the dialog's default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && !forceRealName) {
                    dialog.dismiss();
                    AccountVerifyHelper.onRealNameFailed();
                    AccountVerifyHelper.scheduleVoucherDisplay();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 根据实名类型决定是否弹出实名框
     */
    private static void showRealNameIfNeeded(Activity activity) {
        // Runs only for a cached account that is not yet real-named. getRealNameType picks the
        // policy: 2 prompts at most once per day, 3 prompts on every call, and any other value
        // never prompts.
        Account account = AccountUtil.getCurrentAccount(activity);
        if (account != null && !account.isRealName()) {
            Game game = SessionManager.getInstance().getGame();
            int type = game.getRealNameType();
            if (type == 2) {
                SharedPreferences prefs = PrefsUtil.getPrefs(activity);
                // The timestamp is stored per uid. A missing key reads as 0, which falls on a
                // different day from now, so the first check always prompts. Example: shown at
                // 09:00 and checked at 18:00 the same day gives sameDay true and no prompt; a
                // check the next morning prompts and overwrites the time.
                long showTime = prefs.getLong("real_name_show_time" + account.getUid(), 0L);
                boolean sameDay = DateUtil.isSameDay(new Date(showTime), new Date(System.currentTimeMillis()));
                if (!sameDay) {
                    // The dialog is shown without a close button. The show time is recorded right
                    // after showing, whether or not the user completes verification.
                    showRealNameDialog(activity, game.isForceRealName(), false);
                    SharedPreferences.Editor editor = PrefsUtil.getEditor(activity);
                    editor.putLong("real_name_show_time" + account.getUid(), System.currentTimeMillis()).apply();
                }
            } else if (type == 3) {
                showRealNameDialog(activity, game.isForceRealName(), false);
            }
        }
    }

    /**
     * 实名成功后的处理
     */
    private static void onRealNameSuccess() {
        // The voucher is scheduled before the game is notified, so it appears 30 s after success
        // unless one has already been shown.
        scheduleVoucherDisplay();
        BingoSDKCallBack coreCallback = SessionManager.getInstance().getSdkCallBack();
        if (coreCallback != null) {
            // Code 0 means success for onRealNameFinished; onRealNameFailed passes 1.
            coreCallback.onRealNameFinished(0);
        }
        // The base params and the event log use the activity held by BingoSdkCore, not the one
        // passed to submitRealName.
        Activity activity = BingoSdkCore.getInstance().getActivity();
        JSONObject params = BaseParamsUtil.getBaseParams(activity);
        try {
            Account account = AccountUtil.getCurrentAccount(activity);
            String uid = account != null ? account.getUid() : "be-null";
            params.put("userId", uid);
        } catch (Exception e) {
        }
        EventLog.newInstance().log(activity, "realNameSuccess", params);
    }

    /**
     * 实名失败后的处理
     */
    private static void onRealNameFailed() {
        // Unlike onRealNameSuccess, this does nothing more when no game callback is registered.
        // The realNameFailed event is logged only when a callback exists.
        BingoSDKCallBack coreCallback = SessionManager.getInstance().getSdkCallBack();
        if (coreCallback == null) {
            Log.e("Bingo", "coreCallback is null");
        } else {
            coreCallback.onRealNameFinished(1);
            Activity activity = BingoSdkCore.getInstance().getActivity();
            JSONObject params = BaseParamsUtil.getBaseParams(activity);
            try {
                Account account = AccountUtil.getCurrentAccount(activity);
                String uid = account != null ? account.getUid() : "be-null";
                params.put("userId", uid);
            } catch (JSONException e) {
            }
            EventLog.newInstance().log(activity, "realNameFailed", params);
        }
    }

    /**
     * 延迟触发代金券显示
     */
    private static void scheduleVoucherDisplay() {
        LogUtil.i("http postDelayVoucher");
        // The shown flag is read once, at scheduling time. The runnable does not read it again
        // when it fires, and each call posts its own runnable.
        if (SessionManager.getInstance().isVoucherShown()) return;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                BingoSdkCore.getInstance().showVoucher();
            }
        };
        mainHandler.postDelayed(runnable, 30000L);
    }

    /**
     * 显示绑定手机弹窗
     */
    public static void showBindPhoneDialog(final Activity activity, boolean showClose) {
        // All four views are looked up by resource name. The two buttons share one listener that
        // branches on the view id.
        final BaseDialog dialog = DialogManager.getInstance().showBindPhoneDialog(activity, showClose);
        Button bindBtn = (Button) dialog.getView(ResourceManager.getId(activity, "btn_bind_phone"));
        final Button getCodeBtn = (Button) dialog.getView(ResourceManager.getId(activity, "btn_get_code"));
        final EditText phoneInput = (EditText) dialog.getView(ResourceManager.getId(activity, "et_bind_phone_number"));
        final EditText codeInput = (EditText) dialog.getView(ResourceManager.getId(activity, "et_bingo_code"));
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == ResourceManager.getId(activity, "btn_bind_phone")) {
                    // Binding first checks the trimmed number with SdkUtils.isValidPhone, then
                    // requires a non-empty code, and only then calls bindPhone.
                    String phoneNumber = phoneInput.getText().toString().trim();
                    String phoneCode = codeInput.getText().toString().trim();
                    if (!SdkUtils.isValidPhone(phoneNumber)) {
                        ToastUtil.showShortToast(activity, "手机号码不正确");
                    } else if (TextUtils.isEmpty(phoneCode)) {
                        ToastUtil.showShortToast(activity, "请输入验证码");
                    } else {
                        bindPhone(activity, phoneNumber, phoneCode, new ResultCallback() {
                            @Override
                            public void onFailure(int code, String error) {
                                // Code 0 from bindPhone means the phone is bound. The dialog is
                                // closed if still showing, and the flag is saved so
                                // showBindPhoneIfNeeded and the heartbeat stop prompting.
                                if (code == 0) {
                                    if (dialog.isShowing()) dialog.dismiss();
                                    Account account = AccountUtil.getCurrentAccount(activity);
                                    if (account != null) {
                                        account.setBindPhone(true);
                                        AccountDao.getInstance().saveAccount(activity, account);
                                    }
                                } else if (!activity.isFinishing()) {
                                    ToastUtil.showShortToast(activity, "绑定手机失败:" + error);
                                }
                            }
                        });
                    }
                } else if (id == ResourceManager.getId(activity, "btn_get_code")) {
                    // The get-code branch checks the number as typed, without trimming, before
                    // calling sendSmsCode.
                    String phoneNumber = phoneInput.getText().toString();
                    if (!SdkUtils.isValidPhone(phoneNumber)) {
                        ToastUtil.showShortToast(activity, "手机号码不正确");
                    } else {
                        sendSmsCode(activity, phoneNumber, getCodeBtn);
                    }
                }
            }
        };
        bindBtn.setOnClickListener(clickListener);
        getCodeBtn.setOnClickListener(clickListener);
    }

    /**
     * 发送短信验证码
     */
    private static void sendSmsCode(final Activity activity, final String phoneNumber, final Button button) {
        // CHECK_MOBILE_EXIST is asked first whether the number is already bound. Only a free
        // number leads to requestSmsCode, so a bound number is never sent a code.
        JSONObject json = new JSONObject();
        try {
            json.put("mobile", phoneNumber);
        } catch (JSONException e) {
        }
        WebRequest.request(activity, ApiUrls.CHECK_MOBILE_EXIST, json, new JsonCallback<CheckMobileExist>(CheckMobileExist.class) {
            @Override
            public void onError(int code, String error) {
                // Errors in the existence check only show a toast. The button has not been
                // disabled at this point, so it stays usable.
                ToastUtil.showShortToast(activity, "获取验证码失败:" + error);
            }

            @Override
            public void onSuccess(int code, CheckMobileExist resp) {
                if (resp.isExistMobile()) {
                    ToastUtil.showLongToast(activity, "当前手机号已绑定其他账号,请更换手机号码");
                } else {
                    // The button is disabled before the SMS request. After a successful send it
                    // stays disabled for 30 s and then offers a resend; after a failure it is
                    // re-enabled at once.
                    button.setEnabled(false);
                    button.setText("发送中");
                    requestSmsCode(activity, phoneNumber, new ResultCallback() {
                        @Override
                        public void onFailure(int code, String error) {
                            if (!activity.isFinishing()) {
                                if (code == 0) {
                                    ToastUtil.showShortToast(activity, "短信发送成功");
                                    button.setText("发送成功");
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            button.setEnabled(true);
                                            button.setText("重新发送");
                                        }
                                    }, 30000L);
                                } else {
                                    ToastUtil.showShortToast(activity, "短信发送失败: " + error);
                                    button.setEnabled(true);
                                    button.setText("重新发送");
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(int code, String message) {
                ToastUtil.showShortToast(activity, "获取验证码失败:" + message);
            }
        });
    }

    /**
     * 根据游戏配置显示绑定手机弹窗
     */
    public static void showBindPhoneIfNeeded(Activity activity) {
        // Same policy as showRealNameIfNeeded, driven by getBindMobileType with its own per-uid
        // timestamp key: 2 prompts once per day, 3 on every call, other values never.
        Account account = AccountUtil.getCurrentAccount(activity);
        if (account != null && !account.isBindPhone()) {
            Game game = SessionManager.getInstance().getGame();
            int type = game.getBindMobileType();
            if (type == 2) {
                SharedPreferences prefs = PrefsUtil.getPrefs(activity);
                long showTime = prefs.getLong("bind_mobile_show_time" + account.getUid(), 0L);
                boolean sameDay = DateUtil.isSameDay(new Date(showTime), new Date(System.currentTimeMillis()));
                if (!sameDay) {
                    // The show time is recorded whether or not the user goes on to bind.
                    promptBindPhone(activity);
                    SharedPreferences.Editor editor = PrefsUtil.getEditor(activity);
                    editor.putLong("bind_mobile_show_time" + account.getUid(), System.currentTimeMillis()).apply();
                }
            } else if (type == 3) {
                promptBindPhone(activity);
            }
        }
    }

    /**
     * Used by both the once-per-day path and the every-call path, and always passes showClose as
     * false.
     */
    private static void promptBindPhone(Activity activity) {
        showBindPhoneDialog(activity, false);
    }

    /**
     * 同步在线时间
     */
    public static void sendOnlineHeartbeat(int interval) {
        // Uses BingoSdkCore's current activity. With no activity, or one that is finishing, the
        // sync is skipped and only an error is logged.
        final Activity activity = BingoSdkCore.getInstance().getActivity();
        if (activity != null && !activity.isFinishing()) {
            JSONObject params = BaseParamsUtil.getBaseParams(activity);
            try {
                params.put("timeInterval", interval);
            } catch (JSONException e) {
            }
            WebRequest.request(activity, ApiUrls.ONLINE_TIME, params, new JsonCallback<OnlineBean>(OnlineBean.class) {
                @Override
                public void onError(int code, String error) {
                    LogUtil.i("online heartbeat error: " + error);
                }

                @Override
                public void onSuccess(int code, OnlineBean onlineBean) {
                    LogUtil.i("同步在线时间成功: " + onlineBean);
                    Account account = AccountUtil.getCurrentAccount(activity);
                    if (account == null) {
                        LogUtil.i("本地账号为空");
                        return;
                    }
                    // Server flags come first. If isForceRealName() returns 1 for an unverified
                    // account, a forced dialog without a close button opens; otherwise the local
                    // policy runs only when BingoSdkCore.showRealName() allows it. Phone binding
                    // follows the same pattern on its own, so one heartbeat can open both dialogs.
                    if (onlineBean.isForceRealName() == 1 && !account.isRealName()) {
                        showRealNameDialog(activity, true, false);
                    } else if (BingoSdkCore.getInstance().showRealName()) {
                        showRealNameIfNeeded(activity);
                    }
                    if (onlineBean.isForceBindMobile() == 1 && !account.isBindPhone()) {
                        showBindPhoneDialog(activity, true);
                    } else if (BingoSdkCore.getInstance().showBind()) {
                        showBindPhoneIfNeeded(activity);
                    }
                    // The anti-addiction limit dialog is considered only when the response asks
                    // for it.
                    if (!onlineBean.isShowBox()) return;
                    LogUtil.i("显示防沉迷限制弹框");
                    SharedPreferences prefs = PrefsUtil.getPrefs(activity);
                    long lastShowTime = prefs.getLong("limit_show_time" + account.getUid(), 0L);
                    long currentTime = System.currentTimeMillis();
                    // Limits the dialog to once per 240000 ms (four minutes) per uid. Example:
                    // last shown at t = 100000 ms, a heartbeat at 300000 gives a gap of 200000 and
                    // is skipped; one at 350000 gives 250000 and shows the dialog.
                    if (currentTime - lastShowTime >= 240000L) {
                        final BaseDialog limitDialog = DialogManager.getInstance().showOnlineLimitDialog(activity, onlineBean);
                        SharedPreferences.Editor editor = PrefsUtil.getEditor(activity);
                        // The time is saved before the null check on the dialog, so a dialog that
                        // fails to show still restarts the four-minute window.
                        editor.putLong("limit_show_time" + account.getUid(), currentTime).apply();
                        if (limitDialog == null) return;
                        View.OnClickListener listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int id = v.getId();
                                // Exit releases the SDK core first, then the main handler kills
                                // the process 500 ms later.
                                if (id == ResourceManager.getId(activity, "btn_exit")) {
                                    BingoSdkCore.getInstance().release();
                                    mainHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            android.os.Process.killProcess(android.os.Process.myPid());
                                        }
                                    }, 500L);
                                } else if (id == ResourceManager.getId(activity, "btn_cancel")) {
                                    limitDialog.dismiss();
                                } else if (id == ResourceManager.getId(activity, "btn_realName")) {
                                    // The real-name button closes the limit dialog only when the
                                    // response allows play to continue. It then opens the
                                    // real-name dialog with a close button and the game's
                                    // configured force flag.
                                    if (onlineBean.isContinueGame()) {
                                        limitDialog.dismiss();
                                    }
                                    boolean forceRealName = SessionManager.getInstance().getGame().isForceRealName();
                                    showRealNameDialog(activity, forceRealName, true);
                                }
                            }
                        };
                        limitDialog.setOnClickListener(ResourceManager.getId(activity, "btn_cancel"), listener);
                        limitDialog.setOnClickListener(ResourceManager.getId(activity, "btn_exit"), listener);
                        limitDialog.setOnClickListener(ResourceManager.getId(activity, "btn_realName"), listener);
                    } else {
                        LogUtil.i("距离上一次显示不到4分钟");
                    }
                }

                @Override
                public void onFailure(int code, String message) {
                    LogUtil.i("online heartbeat failed: " + message);
                }
            });
        } else {
            LogUtil.e("activity is null or finishing, skip sync", true);
        }
    }

    /**
     * 同步上报状态
     */
    public static void syncReportState() {
        Activity activity = BingoSdkCore.getInstance().getActivity();
        if (activity == null || activity.isFinishing()) {
            LogUtil.e("activity is null or finishing, skip sync report state", true);
            return;
        }
        JSONObject params = BaseParamsUtil.getBaseParams(activity);
        // Only base params are sent. The response sets the game's report-event value and, when it
        // carries an order, passes it to the channel's data logger as a purchase.
        WebRequest.request(activity, ApiUrls.REPORT_STATE, params, new JsonCallback<ReportState>(ReportState.class) {
            @Override
            public void onError(int code, String error) {
                LogUtil.e("同步上报状态错误: " + error);
            }

            @Override
            public void onSuccess(int code, ReportState state) {
                LogUtil.i("同步上报状态成功: " + state);
                // Processing stops quietly at the first missing piece: state, game, order or
                // channel implementation. The report-event value is applied even when no order
                // follows.
                if (state == null) {
                    return;
                }
                Game game = SessionManager.getInstance().getGameChecked(false);
                if (game == null) {
                    return;
                }
                game.setReportEvent(state.getReportEvent());
                OrderInfo orderInfo = state.getOrderInfo();
                if (orderInfo == null) {
                    return;
                }
                SdkInterface impl = BingoSdkCore.getInstance().getChannelImpl();
                if (impl == null) {
                    return;
                }
                impl.getDataLogger().logPurchase(orderInfo.getOrderNumber(), orderInfo.getName(), orderInfo.getNumber(), orderInfo.getAmount(), orderInfo.getChannel());
            }

            @Override
            public void onFailure(int code, String message) {
                LogUtil.e("同步上报状态失败,code: " + code + "\tmsg: " + message);
            }
        });
    }

    /**
     * 查询代金券
     */
    public static void queryVouchers(final Context context, final boolean show) {
        LogUtil.i("查询代金券数据,showOnResult:" + show);
        JSONObject params = BaseParamsUtil.getBaseParams(context);
        // The TypeToken captures the full generic type, FormatResponse wrapping List<Vouchers>. A
        // Class argument such as the EmptyBean.class used elsewhere cannot express this because of
        // type erasure.
        Type type = new TypeToken<FormatResponse<List<Vouchers>>>() {
        }.getType();
        WebRequest.request(context, ApiUrls.VOUCHERS, params, new JsonCallback<List<Vouchers>>(type) {
            @Override
            public void onError(int code, String error) {
                LogUtil.e("获取代金券错误:code: " + code + ",error:" + error);
                // Any error clears the session vouchers, so data from an earlier query is not
                // kept.
                SessionManager.getInstance().setVouchers(null);
            }

            @Override
            public void onSuccess(int code, List<Vouchers> list) {
                // A null or empty list is passed to onFailure with code 1, which clears the
                // vouchers. After each query the session therefore holds either a non-empty list
                // or null. showVoucher runs only for a non-empty list and only when show is true.
                if (list != null && !list.isEmpty()) {
                    LogUtil.i("获取代金券成功:" + Arrays.toString(list.toArray()));
                    SessionManager.getInstance().setVouchers(list);
                    if (show) {
                        BingoSdkCore.getInstance().showVoucher();
                    }
                } else {
                    onFailure(1, "代金券数据为空");
                }
            }

            @Override
            public void onFailure(int code, String message) {
                LogUtil.e("获取代金券失败:code:" + code + ",msg:" + message);
                SessionManager.getInstance().setVouchers(null);
            }
        });
    }

    /**
     * 上报注册埋点
     */
    public static void reportRegister(final Context context, boolean isRegister) {
        // For a registration, is_first_run is set to false before any channel logic, whichever
        // channel is active.
        boolean sdkEnabled = SessionManager.getInstance().isSdkEnabled();
        if (isRegister) {
            SharedPreferences.Editor editor = PrefsUtil.getEditor(context);
            editor.putBoolean("is_first_run", false).apply();
        }
        final SdkInterface impl = BingoSdkCore.getInstance().getChannelImpl();
        // instanceof is false for a null impl, so the first branch always has a ChannelTt
        // instance.
        boolean isTT = impl instanceof ChannelTt;
        // Three cases. An enabled TT channel with isRegister true logs a register, an event, and a
        // login 3000 ms later. An enabled TT channel with isRegister false logs nothing. Every
        // other case logs a login at once if a channel implementation exists, even for a
        // registration.
        if (sdkEnabled && isTT) {
            if (!isRegister) {
                return;
            }
            if (impl != null) {
                impl.getDataLogger().logRegister("account", true);
                JSONObject params = BaseParamsUtil.getBaseParams(context);
                EventLog.newInstance().log(context, "ttSimulateRegister", params);
            }
            // new Handler() uses the calling thread's looper, so this path must run on a thread
            // that has one.
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (impl != null) {
                        impl.getDataLogger().logLogin("account", true);
                    }
                }
            };
            handler.postDelayed(runnable, 3000L);
        } else if (impl != null) {
            impl.getDataLogger().logLogin("account", true);
        }
    }

    /**
     * 上报启动事件（带重试机制）
     */
    public static void reportLaunchEvent(final Context context) {
        // Launch params come from getLaunchParams, not the base params. Both error paths retry in
        // the same way.
        JSONObject params = BaseParamsUtil.getLaunchParams(context);
        WebRequest.request(context, ApiUrls.LAUNCH_EVENT, params, new JsonCallback<EmptyBean>(EmptyBean.class) {
            @Override
            public void onError(int code, String error) {
                LogUtil.i("log start event error: " + error);
                // 重试
                if (retryCount < MAX_RETRY_TIMES) {
                    // A retry is scheduled only while retryCount is below 3, after
                    // retryDelayMillis. Each task issues the request and then raises the count and
                    // the delay. Traced from a fresh start, retries wait 5000, 10000 and 15000 ms,
                    // for at most three. The counters are static and no method here resets them,
                    // so those three retries are shared by every launch report in the process.
                    Runnable retryTask = new Runnable() {
                        @Override
                        public void run() {
                            AccountVerifyHelper.reportLaunchEvent(context);
                            retryCount++;
                            retryDelayMillis += 5000L;
                        }
                    };
                    mainHandler.postDelayed(retryTask, retryDelayMillis);
                }
            }

            @Override
            public void onSuccess(int code, EmptyBean emptyBean) {
            }

            @Override
            public void onFailure(int code, String message) {
                LogUtil.i("log start event failed: " + message);
                // 重试
                if (retryCount < MAX_RETRY_TIMES) {
                    // Same retry rule as onError.
                    Runnable retryTask = new Runnable() {
                        @Override
                        public void run() {
                            AccountVerifyHelper.reportLaunchEvent(context);
                            retryCount++;
                            retryDelayMillis += 5000L;
                        }
                    };
                    mainHandler.postDelayed(retryTask, retryDelayMillis);
                }
            }
        });

        // This event is logged on every call, including each retry, whatever the outcome of the
        // server request.
        JSONObject eventParams = BaseParamsUtil.getBaseParams(context);
        try {
            String extra = SessionManager.getInstance().getExtraText();
            LogUtil.i("reportStartData ext: " + extra);
            eventParams.put("ext", extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventLog.newInstance().log(context, "launch_game", eventParams);
    }

    /**
     * 静默获取 OAID 证书
     */
    public static void fetchOaidCertificate(Application app) {
        // Base params are built with both flags false. The certificate is stored in the session
        // only on success.
        JSONObject params = BaseParamsUtil.getBaseParamsWithFlags(app, false, false);
        WebRequest.request(app, ApiUrls.OAID_CERT, params, new JsonCallback<String>(String.class) {
            @Override
            public void onError(int code, String error) {
                LogUtil.i("获取OAID cert错误: " + code + "\t" + error);
            }

            @Override
            public void onSuccess(int code, String cert) {
                // Only the first 20 characters are logged. Math.min keeps substring in range for
                // shorter values; for example, a certificate of length 8 is logged in full.
                LogUtil.i("获取OAID cert结果: " + cert.substring(0, Math.min(20, cert.length())));
                SessionManager.getInstance().setOaidCert(cert);
            }

            @Override
            public void onFailure(int code, String message) {
                LogUtil.e("获取OAID cert失败: " + code + "\t" + message);
            }
        });
    }

    /**
     * 获取 IP 地址所在的省份与城市信息
     */
    public static void fetchIpLocation(final Context context) {
        // 准备参数
        HashMap<String, String> params = new HashMap<String, String>();

        // Sent through requestRaw with an empty parameter map, so no base params go out. The raw
        // response text is handed to onNotify for parsing.
        String url = "http://whois.pconline.com.cn/ipJson.jsp";

        StatusCallback callback = new StatusCallback() {
            @Override
            public void onNotify(String content) {
                // Both values are written when either one is non-empty, so an empty province or
                // city can replace a value stored earlier.
                String province = SdkUtils.getProName(content);
                String city = SdkUtils.getCityName(content);
                if (!TextUtils.isEmpty(province) || !TextUtils.isEmpty(city)) {
                    SharedPreferences.Editor editor = PrefsUtil.getEditor(context);
                    editor.putString("province", province);
                    editor.putString("city", city);
                    editor.apply();
                }
            }

            // Status callbacks are ignored.
            @Override
            public void onStatus(int code, String message) {
            }
        };
        WebRequest.requestRaw(url, params, callback);
    }
}
