/*
 * Builds and shows the SDK's modal dialogs: init failure, privacy consent and its refusal step,
 * online-time limit, loading, welcome banner, registration results, anti-addiction, phone binding,
 * real-name, share, exit and large-file tips. Each method inflates a named layout through
 * ResourceManager into a BaseDialog sized by computeDialogSize, then either shows it at once or
 * hands it to DialogQueue. User choices go back through ResultCallback.onFailure with a numeric
 * code, so codes 0 and 1 mean different things in different dialogs. Five dialogs are kept in
 * fields so later calls can update, reuse or dismiss them, and dismissAllDialogs clears the ones
 * that are showing.
 */
package account;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.quaviro.sdk.BingoSdkCore;
import com.quaviro.sdk.inner.callback.ResultCallback;
import com.quaviro.sdk.inner.util.LogUtil;
import com.quaviro.sdk.components.utils.ResourceManager;
import com.quaviro.sdk.inner.util.DeviceUtil;
import com.quaviro.sdk.inner.util.ViewUtils;
import com.quaviro.sdk.inner.bean.Account;
import com.quaviro.sdk.inner.bean.OnlineBean;
import com.quaviro.sdk.inner.bean.Privacy;
import com.quaviro.sdk.inner.bean.ShareInfo;
import com.quaviro.sdk.inner.bean.UserInfo;
import com.quaviro.sdk.inner.util.BaseParamsUtil;
import com.quaviro.sdk.inner.util.PrivacyLinkHelper;
import com.quaviro.sdk.inner.util.ShareHelper;
import com.quaviro.sdk.log.EventLog;
import com.quaviro.sdk.view.BaseDialog;

import org.json.JSONObject;

import com.quaviro.sdk.worker.OnlineHeartbeatWorker;
import com.quaviro.sdk.worker.UnreadMsgSyncWorker;

public class DialogManager {

    /**
     * Lazily created single instance. getInstance has no locking, so the manager should only be
     * used from the main thread, where dialogs are touched anyway.
     */
    private static DialogManager instance;
    /**
     * Each of these fields holds the last dialog of its kind built here. A reference can outlive
     * the dialog's visibility, because most dismiss paths only null a field while its dialog is
     * showing.
     */
    private BaseDialog bindPhoneDialog;
    private BaseDialog onlineLimitDialog;
    private BaseDialog antiAddictionDialog;
    private BaseDialog secondAntiAddictionDialog;
    private BaseDialog realNameDialog;
    /**
     * Bound to the main looper so the delayed dismiss of the welcome banner runs on the UI thread,
     * whatever thread posted it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static DialogManager getInstance() {
        if (instance == null) instance = new DialogManager();
        return instance;
    }

    /**
     * 初始化失败后弹出窗体
     */
    public BaseDialog showInitFailDialog(final Activity activity, int code, String msg, final ResultCallback callback) {
        // Width comes from computeDialogSize with the defaults (65% of screen width in landscape,
        // 90% in portrait); the height is WRAP_CONTENT.
        int[] dialogSize = getDialogSize(activity);
        final BaseDialog dialog = new BaseDialog.Builder(activity, ResourceManager.getStyle(activity, "BingoThemeBaseDialog"))
                .setContentView(ResourceManager.getLayout(activity, "layout_bingo_dialog_initfail"))
                .setWidth(dialogSize[0]).setHeight(dialogSize[1])
                .create();

        dialog.setOnClickListener(ResourceManager.getId(activity, "btn_init_cancel"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons close the dialog before reporting, so the caller can open a new
                // dialog from the callback without stacking it on this one. Code 1 means cancel
                // and code 0 means retry.
                if (dialog.isShowing()) dialog.dismiss();
                if (null != callback)
                    callback.onFailure(1, "取消");
            }
        });
        dialog.setOnClickListener(ResourceManager.getId(activity, "btn_init_retry"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) dialog.dismiss();
                if (null != callback)
                    callback.onFailure(0, "重试");
            }
        });
        // The localized template takes the error code and the message in that order, so its format
        // specifiers must match an int followed by a string.
        String content = String.format(activity.getString(ResourceManager.getString(activity, "bingo_init_failed_content")), code, msg);
        dialog.setText(ResourceManager.getId(activity, "tv_init_content"), content);
        // Back cannot close the dialog, so the only ways out are the two buttons, each of which
        // reports a choice.
        dialog.setCancelable(false);
        dialog.show();
        // Called after show(), so touches outside the window never close it either.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * 显示隐私拒绝弹框
     *
     * @param activity 上下文
     * @param privacy  隐私配置，取其拒绝后显示的文字
     * @param callback 回调
     */
    private BaseDialog showPrivacyDenyDialog(final Activity activity, Privacy privacy, final ResultCallback callback) {
        int[] dialogSize = getDialogSize(activity);
        final BaseDialog dialog = new BaseDialog.Builder(activity, ResourceManager.getStyle(activity, "BingoThemeBaseDialog"))
                .setContentView(ResourceManager.getLayout(activity, "layout_bingo_dialog_privacy_deny"))
                .setWidth(dialogSize[0]).setHeight(dialogSize[1])
                .create();
        dialog.setOnClickListener(ResourceManager.getId(activity, "btn_privacy_cancel"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) dialog.dismiss();
                if (null != callback) {
                    // Only the cancel button reports back. The callback then gets code 1, the same
                    // code the consent dialog never sends, so the caller can tell refusal from
                    // agreement.
                    callback.onFailure(1, "拒绝授权");//userAgree 1表示拒绝
                }
            }
        });
        dialog.setOnClickListener(ResourceManager.getId(activity, "btn_privacy_ok"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) dialog.dismiss();
            }
        });
        TextView tvPrivacyDeny = (TextView) dialog.getView(ResourceManager.getId(activity, "tv_privacy_deny_content"));
        // The refusal text comes from the Privacy config, and applyLinks is then run over that
        // TextView.
        dialog.setText(ResourceManager.getId(activity, "tv_privacy_deny_content"), privacy.getDenyContent());
        String privacyUrl = "";
        new PrivacyLinkHelper(activity).applyLinks(tvPrivacyDeny, privacyUrl, true);
        dialog.setCancelable(false);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Default sizing shared by most dialogs here: 65% of screen width in landscape and 90% in
     * portrait.
     */
    private int[] getDialogSize(Context context) {
        return computeDialogSize(context, 0.65, 0.9);
    }

    /**
     * 按横竖屏取屏幕宽度的百分比作为dialog宽度，高度自适应；百分比不大于0时使用默认值
     */
    private int[] computeDialogSize(Context context, double landScapePercent, double portraitPercent) {
        // A percentage of zero or less falls back to the default. For example, showExitGameDialog
        // passes 0 for portrait and showShareDialog passes -1, so both get 0.9.
        landScapePercent = landScapePercent <= 0 ? 0.65 : landScapePercent;
        portraitPercent = portraitPercent <= 0 ? 0.9 : portraitPercent;
        DisplayMetrics metrics = DeviceUtil.getDisplayMetrics(context);
        boolean isLandScape = ViewUtils.isLandscape(context);
        int[] size = new int[2];
        // Worked example: a portrait screen 1080 px wide gives (int)(1080 × 0.9) = 972 px. A
        // landscape screen 2340 px wide at 0.65 gives 1521 px. The cast truncates and does not
        // round.
        int width = isLandScape ? (int) (metrics.widthPixels * landScapePercent) : (int) (metrics.widthPixels * portraitPercent);
        // Only the width is fixed; callers pass this WRAP_CONTENT height straight to the builder,
        // so the layout decides the height.
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        size[0] = width;
        size[1] = height;
        return size;
    }

    /**
     * 隐私弹框
     *
     * @param activity 上下文
     * @param callback 回调
     */
    public BaseDialog showPrivacyDialog(final Activity activity, Privacy privacy, final ResultCallback callback) {
        int[] dialogSize = getDialogSize(activity);
        final BaseDialog dialog = new BaseDialog.Builder(activity, ResourceManager.getStyle(activity, "BingoThemeBaseDialog"))
                .setContentView(ResourceManager.getLayout(activity, "layout_bingo_dialog_privacy"))
                .setWidth(dialogSize[0]).setHeight(dialogSize[1])
                .create();
        // Refusing does not close the consent dialog. It opens the refusal dialog over it and
        // passes the same callback along, so a final refusal is reported from there.
        dialog.setOnClickListener(ResourceManager.getId(activity, "btn_privacy_deny"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrivacyDenyDialog(activity, privacy, callback);
            }
        });
        dialog.setOnClickListener(ResourceManager.getId(activity, "btn_privacy_agree"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) dialog.dismiss();
                if (null != callback) {
                    // Agreement is reported through onFailure with code 0 because ResultCallback
                    // is used here only as a carrier for a numeric choice.
                    callback.onFailure(0, "同意隐私协议");//userAgree 0表示同意
                }
            }
        });
        // Title, body and both button labels all come from the Privacy config, so the layout's own
        // texts are always overwritten.
        dialog.setText(ResourceManager.getId(activity, "tv_privacy_title"), privacy.getTitle());
        TextView tvContent = (TextView) dialog.getView(ResourceManager.getId(activity, "tv_privacy_content"));
        dialog.setText(ResourceManager.getId(activity, "tv_privacy_content"), privacy.getContent());
        dialog.setText(ResourceManager.getId(activity, "btn_privacy_deny"), privacy.getNegativeMsg());
        dialog.setText(ResourceManager.getId(activity, "btn_privacy_agree"), privacy.getPositiveMsg());
        String privacyUrl = "";
        new PrivacyLinkHelper(activity).applyLinks(tvContent, privacyUrl, true);
        dialog.setCancelable(false);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }


    /**
     * 显示退出游戏窗口
     */
    public BaseDialog showExitGameDialog(Activity activity) {
        // 50% of the screen width in landscape; the 0 passed for portrait falls back to 90%.
        int[] dialogSize = computeDialogSize(activity, 0.5, 0);
        final BaseDialog dialog = new BaseDialog.Builder(activity, ResourceManager.getStyle(activity, "BingoThemeBaseDialog"))
                .setContentView(ResourceManager.getLayout(activity, "layout_bingo_exit_game"))
                .setWidth(dialogSize[0]).setHeight(dialogSize[1])
                .create();
        // No button listeners are set here; the caller wires the exit and cancel actions on the
        // returned dialog.
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * 在线限制弹框
     */
    public BaseDialog showOnlineLimitDialog(Activity activity, OnlineBean onlineBean) {
        // The online-limit dialog depends on the signed-in account. Without one, nothing is shown
        // and null is returned, so callers must handle a null dialog.
        Account account = AccountManager.getLoggedInAccount(activity);
        if (null == account) {
            LogUtil.i("数据库账号为空");
            return null;
        } else {
            boolean isRealName = account.isRealName();
            int[] dialogSize = getDialogSize(activity);
            boolean isContinueGame = onlineBean.isContinueGame();
            // Button choice, traced: real-name and no continue shows only Exit. Real-name with
            // continue shows only Cancel. No real-name with continue shows Real-name and Cancel.
            // No real-name and no continue shows only Real-name.
            int exitBtnVisibility = isRealName && !isContinueGame ? View.VISIBLE : View.GONE;
            int realNameBtnVisibility = isRealName ? View.GONE : View.VISIBLE;
            int cancelBtnVisibility = isContinueGame ? View.VISIBLE : View.GONE;
            // When Exit is the visible choice it must be the only one. These assignments hold that
            // rule even if the visibility rules above are changed.
            if (exitBtnVisibility == View.VISIBLE) {//实名
                realNameBtnVisibility = View.GONE;
                cancelBtnVisibility = View.GONE;
            }
            // When play may not continue, the heartbeat and unread-message sync stop. This runs
            // whether the dialog is built new or updated in place below.
            if (!isContinueGame) {
                OnlineHeartbeatWorker.getInstance().stop();
                UnreadMsgSyncWorker.getInstance().cancel();
            }

            // A dialog already on screen is updated in place, with new text, cancelability and
            // button visibility, and is not queued again. That way repeated limit notices don't
            // stack.
            if (null != onlineLimitDialog && onlineLimitDialog.isShowing()) {
                onlineLimitDialog.setText(ResourceManager.getId(activity, "tv_tip"), onlineBean.getRealNameMsg());
                onlineLimitDialog.setCancelable(isContinueGame);
                onlineLimitDialog.getView(ResourceManager.getId(activity, "btn_realName")).setVisibility(realNameBtnVisibility);
                onlineLimitDialog.getView(ResourceManager.getId(activity, "btn_exit")).setVisibility(exitBtnVisibility);
                onlineLimitDialog.getView(ResourceManager.getId(activity, "btn_cancel")).setVisibility(cancelBtnVisibility);
            } else {
                // Otherwise a new dialog is built and queued. If an old one is still kept but no
                // longer showing, the field is simply replaced.
                onlineLimitDialog = new BaseDialog.Builder(activity, ResourceManager.getStyle(activity, "BingoThemeBaseDialog"))
                        .setContentView(ResourceManager.getLayout(activity, "layout_bingo_online_limit"))
                        .setWidth(dialogSize[0]).setHeight(dialogSize[1])
                        .setText(ResourceManager.getId(activity, "tv_tip"), onlineBean.getRealNameMsg())
                        .setVisibility(ResourceManager.getId(activity, "btn_exit"), exitBtnVisibility)
                        .setVisibility(ResourceManager.getId(activity, "btn_realName"), realNameBtnVisibility)
                        .setVisibility(ResourceManager.getId(activity, "btn_cancel"), cancelBtnVisibility)
                        .setCancelable(isContinueGame)
                        .create();
                // Cancelable follows isContinueGame, so Back closes the dialog only when the
                // player is allowed to keep playing.
                DialogQueue.getInstance().enqueue(onlineLimitDialog);
                onlineLimitDialog.setCanceledOnTouchOutside(false);
            }
            return onlineLimitDialog;
        }
    }

    /**
     * Only closes the dialog. The field keeps its reference, but showOnlineLimitDialog checks
     * isShowing and will build a new one next time.
     */
    public void dismissOnlineLimitDialog() {
        if (null != onlineLimitDialog && onlineLimitDialog.isShowing()) {
            onlineLimitDialog.dismiss();
        }
    }

    /**
     * 显示加载弹框
     */
    public BaseDialog showLoadingDialog(Activity activity, String msg) {
        // A null or empty message hides the text view, leaving only the spinner layout.
        int visibility = TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE;
        BaseDialog dialog = new BaseDialog.Builder(activity, ResourceManager.getStyle(activity, "BingoThemeBaseDialog"))
                .setContentView(ResourceManager.getLayout(activity, "layout_bingo_loading"))
                .setVisibility(ResourceManager.getId(activity, "tv_msg"), visibility)
                .setText(ResourceManager.getId(activity, "tv_msg"), msg)
                .create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        // Runs after show(). No width is set, so the window keeps the layout's own size, gets a
        // transparent background and no dimming, and appears as a bare overlay in the center.
        Window win = dialog.getWindow();
        win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        win.setGravity(Gravity.CENTER);
        win.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        return dialog;
    }

    /**
     * 启动SDK欢迎回来弹框
     */
    public BaseDialog showWelcomeDialog(Activity activity, String account, final ResultCallback callback) {
        // Uses its own theme and no computed size, because its window attributes are set directly
        // after show() below.
        final BaseDialog dialog = new BaseDialog.Builder(activity, ResourceManager.getStyle(activity, "BingoWelcomeDialog"))
                .setContentView(ResourceManager.getLayout(activity, "layout_bingo_top_enter"))
                .setText(ResourceManager.getId(activity, "tv_account"), account)
                .create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        // The change-account button reports code 6 with a null message; this dialog has no other
        // callback path.
        dialog.setOnClickListener(ResourceManager.getId(activity, "btn_change"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (null != callback)
                    callback.onFailure(6, null);
            }
        });
        final Window window = dialog.getWindow();
        if (null != window) {
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            WindowManager.LayoutParams params = window.getAttributes();
            // Half the screen width in landscape, 80% in portrait; for example, 1080 px in
            // portrait gives 864 px. The banner is anchored to the top, 16 dp down, with a
            // slide-in animation and no dim.
            params.width = ViewUtils.isLandscape(activity) ? metrics.widthPixels / 2 : (int) (metrics.widthPixels * 0.8);
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.y = ViewUtils.dpToPx(activity, 16.0F);
            params.gravity = Gravity.TOP;
            window.setAttributes(params);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setWindowAnimations(ResourceManager.getStyle(activity, "dialog_top_enter_anim"));
            window.setBackgroundDrawableResource(ResourceManager.getDrawable(activity, "bingo_shape_alpha_white_corner"));
        }
        // The welcome banner closes itself 1200 ms after it is shown, whether or not it was
        // tapped. A finished activity has taken its window along, so nothing is left to close.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A dialog whose activity is finishing or destroyed is left alone here rather than
                // dismissed.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    dialog.dismiss();
                }
            }
        }, 1200);
        return dialog;
    }

    /**
     * 短信注册成功后，Dialog
     */
    public BaseDialog showRegisterSuccessDialog(Activity activity, String mobile, UserInfo userInfo) {
        int[] dialogSize = getDialogSize(activity);
        // Each of the three lines is filled into its own localized template: the user name, the
        // generated password and the phone number the user signed up with.
        String account = String.format(activity.getResources().getString(ResourceManager.getString(activity, "bingo_register_account")), userInfo.getUserName());
        String password = String.format(activity.getResources().getString(ResourceManager.getString(activity, "bingo_register_password")), userInfo.getPassword());
        String mobileNewStr = String.format(activity.getResources().getString(ResourceManager.getString(activity, "bingo_register_mobile")), mobile);
        // Back cannot close this dialog, and it is queued instead of shown at once, so it waits
        // its turn behind other queued dialogs.
        BaseDialog dialog = new BaseDialog.Builder(activity, ResourceManager.getStyle(activity, "BingoThemeBaseDialog"))
                .setContentView(ResourceManager.getLayout(activity, "layout_bingo_mobile_register_success"))
                .setWidth(dialogSize[0]).setHeight(dialogSize[1])
                .setCancelable(false)
                .setCancelable(false)
                .setText(ResourceManager.getId(activity, "tv_account"), account)
                .setText(ResourceManager.getId(activity, "tv_password"), password)
                .setText(ResourceManager.getId(activity, "tv_mobile"), mobileNewStr)
                .create();
        DialogQueue.getInstance().enqueue(dialog);
        return dialog;
    }

    /**
     * 防沉迷第一次弹窗，已在显示时直接返回
     */
    public BaseDialog showAntiAddictionDialog(final Activity activity, String content, boolean realNameBtnShow) {
        // Only one first-stage dialog is shown at a time. A repeat call while it is visible
        // returns it unchanged and ignores the new content and real-name flag.
        int[] dialogSize = getDialogSize(activity);
        if (null != antiAddictionDialog && antiAddictionDialog.isShowing()) {
            return antiAddictionDialog;
        }
        int realNameVisibility = realNameBtnShow ? View.VISIBLE : View.GONE;
        antiAddictionDialog = new BaseDialog.Builder(activity, ResourceManager.getStyle(activity, "BingoThemeBaseDialog"))
                .setContentView(ResourceManager.getLayout(activity, "layout_bingo_anti_addiction"))
                .setWidth(dialogSize[0]).setHeight(dialogSize[1])
                .create();
        // The real-name button is toggled on the built view instead of through the builder, and is
        // hidden entirely (GONE) when not wanted.
        antiAddictionDialog.getView(ResourceManager.getId(activity, "btn_realName")).setVisibility(realNameVisibility);
        final BaseDialog dialog = antiAddictionDialog;
        antiAddictionDialog.setOnClickListener(ResourceManager.getId(activity, "btn_cancel"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses the dialog this listener was attached to, not the newer one the field
                // may hold by now.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        // Set after create(), so the content text comes from the caller and not from the layout.
        antiAddictionDialog.setText(ResourceManager.getId(activity, "tv_content"), content);
        DialogQueue.getInstance().enqueue(antiAddictionDialog);
        antiAddictionDialog.setCanceledOnTouchOutside(false);
        return antiAddictionDialog;
    }


    /**
     * Only closes the dialog. The field keeps its reference, and the next show call builds a new
     * dialog because this one is no longer showing.
     */
    public void dismissAntiAddictionDialog() {
        if (antiAddictionDialog != null) {
            if (antiAddictionDialog.isShowing()) antiAddictionDialog.dismiss();
        }
    }


    /**
     * 手机账号绑定框
     */
    public BaseDialog showBindPhoneDialog(Activity activity, boolean forceCancelExistingDialog, boolean cannotCancel) {
        // forceCancelExistingDialog replaces a visible bind dialog. Without it, a visible dialog
        // is kept and only its cancelability is updated; its close-button visibility stays as it
        // was first built.
        int[] dialogSize = getDialogSize(activity);
        if (forceCancelExistingDialog && null != bindPhoneDialog && bindPhoneDialog.isShowing()) {
            bindPhoneDialog.dismiss();
            bindPhoneDialog = null;
        }
        if (null != bindPhoneDialog && bindPhoneDialog.isShowing()) {//避免二次弹
            bindPhoneDialog.setCancelable(!cannotCancel);
        } else {
            // INVISIBLE rather than GONE, so the close icon keeps its space and the header layout
            // does not shift when it is hidden.
            final int closeBtnVisibility = cannotCancel ? View.INVISIBLE : View.VISIBLE;
            bindPhoneDialog = new BaseDialog.Builder(activity, ResourceManager.getStyle(activity, "BingoThemeBaseDialog"))
                    .setContentView(ResourceManager.getLayout(activity, "layout_bingo_bind_phone"))
                    .setWidth(dialogSize[0]).setHeight(dialogSize[1])
                    .setVisibility(ResourceManager.getId(activity, "iv_close"), closeBtnVisibility)
                    .create();//不使用Dialog.show(),主动添加
            DialogQueue.getInstance().enqueue(bindPhoneDialog);
            final BaseDialog dialog = bindPhoneDialog;
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Acts on the bind dialog this listener was attached to, not the newer one the
                    // field may hold by now.
                    dialog.dismiss();
                }
            };
            bindPhoneDialog.setOnClickListener(ResourceManager.getId(activity, "iv_close"), listener);
            // The new dialog gets no setCancelable call. Back is blocked through this key listener
            // instead: returning true consumes the key when cannotCancel is set, and false lets
            // the default cancel run.
            bindPhoneDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return cannotCancel;
                    }
                    return false;
                }
            });
            // Clears the core's show-bind flag once the dialog exists, so the binding page is not
            // brought up a second time.
            BingoSdkCore.getInstance().setShowBind(false);//去掉默认显示手机绑定页面
        }
        return bindPhoneDialog;
    }

    public BaseDialog showRealNameDialog(Activity activity, final boolean cannotCancel, boolean forceCancelExistingDialog, boolean autoShow) {
        // A missing or ending activity cannot host a window. The attempt is logged locally and
        // sent as a "showRealNameError" event, and null is returned.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            Log.i("Bingo_sdk", "can't show realName dialog bcz of activity state illegal : " + activity);
            //日志统计一下
            JSONObject extras = BaseParamsUtil.getBaseParams(activity);
            // A failure to add the message is ignored, so the event is still logged with the base
            // parameters only.
            try {
                extras.put("msg", "activity state error");
            } catch (Exception e) {
            }
            EventLog.newInstance().log(activity, "showRealNameError", extras);
            return null;
        }
        int[] dialogSize = getDialogSize(activity);

        // Forcing dismisses and drops only a dialog that is currently visible; a hidden kept
        // dialog stays in the field and may be reused below.
        if (forceCancelExistingDialog && null != realNameDialog && realNameDialog.isShowing()) {
            realNameDialog.dismiss();
            realNameDialog = null;
        }
        // A kept reference is reused, even a dialog that is no longer showing, but only for the
        // activity it was built with. It is shown again directly and bypasses the queue. A dialog
        // of another activity is replaced by a new one.
        if (null != realNameDialog && realNameDialog.getActivity() == activity) {
            LogUtil.e("second show");
            realNameDialog.setCancelable(!cannotCancel);
            if (!realNameDialog.isShowing()) {
                realNameDialog.show();
            }
            return realNameDialog;
        }
        int closeBtnVisibility = cannotCancel ? View.INVISIBLE : View.VISIBLE;
        realNameDialog = new BaseDialog.Builder(activity, ResourceManager.getStyle(activity, "BingoThemeBaseDialog"))
                .setContentView(ResourceManager.getLayout(activity, "layout_bingo_real_name"))
                .setWidth(dialogSize[0]).setHeight(dialogSize[1])
                .setCancelable(!cannotCancel)
                .setVisibility(ResourceManager.getId(activity, "iv_close"), closeBtnVisibility)
                .create();
        // autoShow shows the dialog at once, skipping the queue. Otherwise it is queued like the
        // other dialogs.
        if (autoShow) {
            realNameDialog.show();
        } else {
            DialogQueue.getInstance().enqueue(realNameDialog);
        }
        // Cleared on every new build so the core does not ask for the real-name dialog again.
        BingoSdkCore.getInstance().setShowRealName(false);//防止重复显示
        return realNameDialog;
    }

    /*
     * 注册二次确认窗体
     */
    public BaseDialog showRegisterConfirmDialog(Activity activity) {
        // Shown immediately with default sizing; the confirm and cancel buttons are wired by the
        // caller on the returned dialog.
        int[] dialogSize = getDialogSize(activity);
        BaseDialog dialog = new BaseDialog.Builder(activity, ResourceManager.getStyle(activity, "BingoThemeBaseDialog"))
                .setContentView(ResourceManager.getLayout(activity, "layout_bingo_register_confirm"))
                .setWidth(dialogSize[0]).setHeight(dialogSize[1])
                .create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * 防沉迷第二次弹窗，每次都新建
     */
    public BaseDialog showSecondAntiAddictionDialog(final Activity activity, String content, boolean realNameBtnShow) {
        // Unlike the first-stage dialog, this one never checks for an existing dialog. Each call
        // builds and queues a new one and replaces the field, so an earlier dialog that is still
        // showing can no longer be reached through it.
        int[] dialogSize = getDialogSize(activity);
        int realNameVisibility = realNameBtnShow ? View.VISIBLE : View.GONE;
        secondAntiAddictionDialog = new BaseDialog.Builder(activity, ResourceManager.getStyle(activity, "BingoThemeBaseDialog"))
                .setContentView(ResourceManager.getLayout(activity, "layout_bingo_anti_addiction"))
                .setWidth(dialogSize[0]).setHeight(dialogSize[1])
                .create();
        secondAntiAddictionDialog.getView(ResourceManager.getId(activity, "btn_realName")).setVisibility(realNameVisibility);
        final BaseDialog dialog = secondAntiAddictionDialog;
        secondAntiAddictionDialog.setOnClickListener(ResourceManager.getId(activity, "btn_cancel"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses the dialog this listener was attached to, not the newer one the field
                // may hold by now.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        secondAntiAddictionDialog.setText(ResourceManager.getId(activity, "tv_content"), content);
        DialogQueue.getInstance().enqueue(secondAntiAddictionDialog);
        secondAntiAddictionDialog.setCanceledOnTouchOutside(false);
        return secondAntiAddictionDialog;
    }


    /**
     * Acts only on the most recently built second-stage dialog.
     */
    public void dismissSecondAntiAddictionDialog() {
        if (secondAntiAddictionDialog != null) {
            if (secondAntiAddictionDialog.isShowing()) secondAntiAddictionDialog.dismiss();
        }
    }


    /**
     * Each field is cleared only if its dialog was showing. A kept dialog that is not visible
     * keeps its reference, so for example showRealNameDialog can still reuse it for the same
     * activity.
     */
    public void dismissAllDialogs() {
        if (onlineLimitDialog != null) {
            if (onlineLimitDialog.isShowing()) {
                onlineLimitDialog.dismiss();
                onlineLimitDialog = null;
            }
        }
        if (antiAddictionDialog != null) {
            if (antiAddictionDialog.isShowing()) {
                antiAddictionDialog.dismiss();
                antiAddictionDialog = null;
            }
        }
        if (secondAntiAddictionDialog != null) {
            if (secondAntiAddictionDialog.isShowing()) {
                secondAntiAddictionDialog.dismiss();
                secondAntiAddictionDialog = null;
            }
        }
        if (realNameDialog != null) {
            if (realNameDialog.isShowing()) {
                realNameDialog.dismiss();
                realNameDialog = null;
            }
        }
        if (bindPhoneDialog != null) {
            if (bindPhoneDialog.isShowing()) {
                bindPhoneDialog.dismiss();
                bindPhoneDialog = null;
            }
        }
    }

    /**
     * Unlike dismissAllDialogs, this drops the reference whether or not the dialog was showing, so
     * the next showRealNameDialog always builds a new one.
     */
    public void dismissRealNameDialog() {
        if (null != realNameDialog) {
            realNameDialog.dismiss();
            realNameDialog = null;
        }
    }

    public void showShareDialog(Activity activity, ShareInfo shareInfo) {
        // 45% of the width in landscape; -1 falls back to 90% in portrait.
        int[] dialogSize = computeDialogSize(activity, 0.45, -1);
        BaseDialog dialog = new BaseDialog.Builder(activity, ResourceManager.getStyle(activity, "BingoThemeBaseDialog"))
                .setContentView(ResourceManager.getLayout(activity, "layout_bingo_dialog_share"))
                .setWidth(dialogSize[0]).setHeight(dialogSize[1])
                .create();
        // Each share target closes the dialog first. A null ShareInfo still closes the dialog but
        // starts no share.
        dialog.setOnClickListener(ResourceManager.getId(activity, "layout_bingo_share_wechat"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) dialog.dismiss();
                if (shareInfo != null) {
                    ShareHelper.shareToWeChat(activity, shareInfo);
                }
            }
        });
        dialog.setOnClickListener(ResourceManager.getId(activity, "layout_bingo_share_qq"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) dialog.dismiss();
                if (shareInfo != null) {
                    ShareHelper.shareToQq(activity, shareInfo);
                }
            }
        });
        // The only dialog here, besides the welcome banner, that a touch outside can close, and
        // the only show method that returns nothing.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Shown immediately with default sizing. Outside-touch behavior is left to the theme and the
     * dialog's defaults.
     */
    public BaseDialog showLargeFileTipDialog(Activity activity) {
        int[] dialogSize = getDialogSize(activity);

        BaseDialog dialog = new BaseDialog.Builder(activity, ResourceManager.getStyle(activity, "BingoThemeBaseDialog"))
                .setContentView(ResourceManager.getLayout(activity, "layout_bingo_largefile_tip"))
                .setWidth(dialogSize[0]).setHeight(dialogSize[1])
                .create();
        dialog.show();
        return dialog;
    }
}
