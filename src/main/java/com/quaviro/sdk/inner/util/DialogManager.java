/*
 * Builds, sizes and shows the SDK's modal and toast-like dialogs on top of a caller's Activity,
 * and reports button choices through ResultCallback codes (0 for agree, continue or retry; 1 for
 * deny or cancel; 6 for change account). Most builders size the window as a share of screen width
 * through getDialogSize or getDialogSizeByRatio, which both end in computeDialogSize, and pick
 * layouts, ids and styles by name through ResourceManager. Each dialog takes one of three routes:
 * it is shown at once, handed to DialogQueue (some with a string tag), or returned unshown for the
 * caller. The single instance shares one main-thread Handler, used for the timed dismissal of the
 * top enter banner, and one currentDialog slot, which only showTopTips fills.
 */
package com.quaviro.sdk.inner.util;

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
import com.quaviro.sdk.components.utils.StringUtil;
import com.quaviro.sdk.inner.bean.Account;
import com.quaviro.sdk.inner.bean.OnlineBean;
import com.quaviro.sdk.inner.bean.Privacy;
import com.quaviro.sdk.inner.bean.ShareInfo;
import com.quaviro.sdk.inner.bean.UserInfo;
import com.quaviro.sdk.inner.callback.ResultCallback;
import com.quaviro.sdk.log.EventLog;
import com.quaviro.sdk.view.BaseDialog;
import com.quaviro.sdk.view.LoadingIndicatorView;
import com.quaviro.sdk.worker.OnlineHeartbeatWorker;
import com.quaviro.sdk.worker.UnreadMsgSyncWorker;

import org.json.JSONObject;

/**
 * Dialog 统一管理者类
 */
public class DialogManager {

    /**
     * Created lazily by getInstance on first use, so every caller shares the same currentDialog
     * slot and mainHandler.
     */
    private static DialogManager instance;
    /**
     * Set only by showTopTips and cleared only by dismissCurrentDialog; dialogs from the other
     * builders never pass through this field.
     */
    private BaseDialog currentDialog;

    /**
     * 主线程 Handler，用于延迟自动消失
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static DialogManager getInstance() {
        if (null == instance) {
            instance = new DialogManager();
        }
        return instance;
    }

    /**
     * The reference is dropped only when the dialog is still showing, so a tip already closed by
     * an outside tap stays referenced until the next showTopTips replaces it.
     */
    public void dismissCurrentDialog() {
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
            currentDialog = null;
        }
    }

    /**
     * Goes through DialogQueue only and does not touch currentDialog, so a top tip needs
     * dismissCurrentDialog as well.
     */
    public void dismissAll() {
        DialogQueue.getInstance().cancelAll();
    }

    /**
     * Default sizing is 65% of screen width in landscape and 90% in portrait, with wrap-content
     * height; a 1080 px wide portrait screen gives 972 x WRAP_CONTENT.
     */
    private int[] getDialogSize(Context context) {
        return getDialogSizeByRatio(context, 0.65, 0.9);
    }

    /**
     * Shown at once with no click handlers attached, so any buttons in the layout only work once
     * the caller wires them on the returned dialog.
     */
    public BaseDialog showLargeFileTip(Activity activity) {
        int[] size = getDialogSize(activity);
        BaseDialog dialog = new BaseDialog.Builder(activity, ResourceManager.getStyle(activity, "BingoThemeBaseDialog"))
                .setContentView(ResourceManager.getLayout(activity, "layout_bingo_largefile_tip"))
                .setWidth(size[0])
                .setHeight(size[1])
                .create();
        dialog.show();
        return dialog;
    }

    /**
     * Outside taps are disabled after show(), and the back key still works because setCancelable
     * is left untouched.
     */
    public BaseDialog showRegisterConfirm(Activity activity) {
        BaseDialog dialog;
        int[] size = getDialogSize(activity);
        dialog = new BaseDialog.Builder(activity, ResourceManager.getStyle(activity, "BingoThemeBaseDialog"))
                .setContentView(ResourceManager.getLayout(activity, "layout_bingo_register_confirm"))
                .setWidth(size[0])
                .setHeight(size[1])
                .create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Passes -1 for both height ratios, which computeDialogSize rejects, so the height always
     * stays WRAP_CONTENT on this path.
     */
    private int[] getDialogSizeByRatio(Context context, double landWidthRatio, double portWidthRatio) {
        return computeDialogSize(context, landWidthRatio, -1, portWidthRatio, -1);
    }

    /**
     * Same content as showAntiAddictionDialog, but queued with a null tag rather than a named one;
     * btn_cancel only dismisses, and nothing is wired to btn_realName here.
     */
    public BaseDialog showAntiAddictionTip(Activity context, String content, boolean isRealName) {
        int[] size = getDialogSize(context);
        int realNameVisible = isRealName ? View.VISIBLE : View.GONE;
        BaseDialog dialog = new BaseDialog.Builder(context, ResourceManager.getStyle(context, "BingoThemeBaseDialog"))
                .setContentView(ResourceManager.getLayout(context, "layout_bingo_anti_addiction"))
                .setWidth(size[0])
                .setHeight(size[1])
                .create();
        dialog.getView(ResourceManager.getId(context, "btn_realName")).setVisibility(realNameVisible);
        dialog.setOnClickListener(ResourceManager.getId(context, "btn_cancel"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.setText(ResourceManager.getId(context, "tv_content"), content);
        // Queued rather than shown, so when it appears is up to DialogQueue; outside-tap
        // cancelling is switched off on the object after queuing and takes effect whenever it is
        // shown.
        DialogQueue.getInstance().enqueue(null, dialog);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Returns {width, height} in pixels from the current display metrics and orientation; for
     * example, a 2400x1080 landscape screen with landWidthRatio 0.45 and landHeightRatio -1 gives
     * {1080, WRAP_CONTENT}.
     */
    private int[] computeDialogSize(Context context, double landWidthRatio, double landHeightRatio,
                                    double portWidthRatio, double portHeightRatio) {
        //横屏宽度占比
        if (landWidthRatio <= 0 || landWidthRatio > 1) {
            // A landscape width ratio of zero, a negative value or anything above 1 falls back to
            // 0.65, so callers can pass -1 to mean the default.
            landWidthRatio = 0.65;
        }
        //竖屏宽度占比
        if (portWidthRatio <= 0 || portWidthRatio > 1) {
            // Likewise an invalid portrait width ratio falls back to 0.9; showExitGameDialog
            // relies on this when it passes 0.
            portWidthRatio = 0.9;
        }
        DisplayMetrics metrics = DeviceUtil.getDisplayMetrics(context);
        int width;
        //高，默认是包裹内容
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        //横屏
        if (ViewUtils.isLandscape(context)) {
            width = (int) (metrics.widthPixels * landWidthRatio);
            // Height is set only for a ratio in (0, 1]; otherwise it stays WRAP_CONTENT, so a
            // ratio of 0.9 on a 1080 px tall screen gives 972.
            if (landHeightRatio > 0 && landHeightRatio <= 1) {
                height = (int) (metrics.heightPixels * landHeightRatio);
            }
            //竖屏
        } else {
            width = (int) (metrics.widthPixels * portWidthRatio);
            if (portHeightRatio > 0 && portHeightRatio <= 1) {
                height = (int) (metrics.heightPixels * portHeightRatio);
            }
        }
        return new int[]{width, height};
    }

    /**
     * Shows the privacy prompt at once and cannot be closed by back or an outside tap, so only the
     * two buttons lead anywhere; agree dismisses it and reports code 0, while deny opens a second
     * dialog.
     */
    public BaseDialog showPrivacyDialog(final Activity context, final Privacy privacy, final ResultCallback callback) {
        int[] size = getDialogSize(context);
        BaseDialog dialog = new BaseDialog.Builder(context, ResourceManager.getStyle(context, "BingoThemeBaseDialog"))
                .setContentView(ResourceManager.getLayout(context, "layout_bingo_dialog_privacy"))
                .setWidth(size[0])
                .setHeight(size[1])
                .create();
        //点击拒绝
        dialog.setOnClickListener(ResourceManager.getId(context, "btn_privacy_deny"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The privacy dialog stays showing under the deny dialog, so returning from the
                // deny dialog brings the user back to it.
                showPrivacyDenyDialog(context, privacy, callback);
            }
        });
        //点击同意
        dialog.setOnClickListener(ResourceManager.getId(context, "btn_privacy_agree"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (callback != null) {
                    // Acceptance is reported as code 0 through onFailure, which is how callers
                    // tell it apart from the code 1 that the deny dialog's cancel sends.
                    callback.onFailure(0,"同意隐私协议");
                }
            }
        });
        dialog.setText(ResourceManager.getId(context, "tv_privacy_title"), privacy.getTitle());
        // The view is fetched before its text is set and then passed to the link helper below.
        TextView tvContent = dialog.getView(ResourceManager.getId(context, "tv_privacy_content"));
        dialog.setText(ResourceManager.getId(context, "tv_privacy_content"), privacy.getContent());
        dialog.setText(ResourceManager.getId(context, "btn_privacy_deny"), privacy.getNegativeMsg());
        dialog.setText(ResourceManager.getId(context, "btn_privacy_agree"), privacy.getPositiveMsg());
        PrivacyLinkHelper helper = new PrivacyLinkHelper(context);
        // Runs after setText, so the helper sees the privacy text rather than the layout's
        // placeholder.
        helper.applyLinks(tvContent, "", true);
        dialog.setCancelable(false);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Built and returned without show() or enqueue, so it appears only once the caller displays
     * it; continue reports 0 and cancel reports 1, both with an empty message.
     */
    public BaseDialog showCommonDialog(final Activity activity, String msg, final ResultCallback callback) {
        int[] size = getDialogSizeByRatio(activity, 0.45, -1);
        BaseDialog dialog = new BaseDialog.Builder(activity, ResourceManager.getStyle(activity, "BingoThemeBaseDialog"))
                .setContentView(ResourceManager.getLayout(activity, "layout_bingo_dialog_common"))
                .setWidth(size[0])
                .setHeight(size[1])
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setText(ResourceManager.getId(activity, "tv_dialog_content"), msg);
        // The title comes from a fixed string resource and does not depend on msg.
        String title = ResourceManager.getStringContent(activity, "bingo_error_ssl_cert_invalid_title");
        dialog.setText(ResourceManager.getId(activity, "tv_dialog_title"), title);
        dialog.setText(ResourceManager.getId(activity, "btn_dialog_positive"), ResourceManager.getStringContent(activity, "bingo_common_continue"));
        dialog.setText(ResourceManager.getId(activity, "btn_dialog_negative"), ResourceManager.getStringContent(activity, "bingo_common_dialog_cancel"));
        //确认
        dialog.setOnClickListener(ResourceManager.getId(activity, "btn_dialog_positive"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // The positive button calls back before dismissing, while the negative button
                    // dismisses first; a callback that checks isShowing sees different states for
                    // the two.
                    callback.onFailure(0,"");
                }
                if (dialog.isShowing())
                    dialog.dismiss();
            }
        });
        //取消
        dialog.setOnClickListener(ResourceManager.getId(activity, "btn_dialog_negative"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing())
                    dialog.dismiss();
                if (callback != null) {
                    callback.onFailure(1,"");
                }
            }
        });
        return dialog;
    }

    /**
     * Shows a top-anchored, non-dimmed tip that an outside tap closes, and overwrites
     * currentDialog, so dismissCurrentDialog afterwards reaches only the latest tip.
     */
    public void showTopTips(Activity activity, String content) {
        currentDialog = new BaseDialog.Builder(activity, ResourceManager.getStyle(activity, "BingoWelcomeDialog.Top"))
                .setContentView(ResourceManager.getLayout(activity, "layout_bingo_top_tips"))
                .create();
        currentDialog.show();
        currentDialog.setCanceledOnTouchOutside(true);
        currentDialog.setText(ResourceManager.getId(activity, "tv_bingo_tips"), content);
        // Window attributes are changed after show(); a portrait 1080 px screen gives a width of
        // 864 px and a 24 dp top offset, while landscape uses 70% width and 4 dp.
        Window window = currentDialog.getWindow();
        if (window != null) {
            DisplayMetrics metric = activity.getResources().getDisplayMetrics();
            WindowManager.LayoutParams lp = window.getAttributes();
            boolean isLandscape = ViewUtils.isLandscape(activity);
            lp.width = (int) (metric.widthPixels * (isLandscape ? 0.7 : 0.8));
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.y = ViewUtils.dpToPx(activity, isLandscape ? 4f : 24f);
            lp.gravity = Gravity.TOP;
            window.setAttributes(lp);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setWindowAnimations(ResourceManager.getStyle(activity, "dialog_top_enter_anim")); // 可定义自定义进入动画
            window.setBackgroundDrawableResource(ResourceManager.getDrawable(activity, "bingo_shape_alpha_white_corner"));
        }
    }

    /**
     * Identical to showAntiAddictionTip apart from the "antiAddictionDialog" tag it is queued
     * under.
     */
    public BaseDialog showAntiAddictionDialog(Activity context, String content, boolean isRealName) {
        int[] size = getDialogSize(context);
        int realNameVisible = isRealName ? View.VISIBLE : View.GONE;
        BaseDialog dialog = new BaseDialog.Builder(context, ResourceManager.getStyle(context, "BingoThemeBaseDialog"))
                .setContentView(ResourceManager.getLayout(context, "layout_bingo_anti_addiction"))
                .setWidth(size[0])
                .setHeight(size[1])
                .create();
        dialog.getView(ResourceManager.getId(context, "btn_realName")).setVisibility(realNameVisible);
        dialog.setOnClickListener(ResourceManager.getId(context, "btn_cancel"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.setText(ResourceManager.getId(context, "tv_content"), content);
        DialogQueue.getInstance().enqueue("antiAddictionDialog", dialog);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Slides in a welcome banner showing the account name at the top of the screen; btn_change
     * dismisses it and reports code 6 with a null message.
     */
    public BaseDialog showTopEnterDialog(Activity activity, String account, ResultCallback callback) {
        // 创建 BaseDialog 实例
        BaseDialog dialog = new BaseDialog.Builder(activity, ResourceManager.getStyle(activity, "BingoWelcomeDialog"))
                .setContentView(ResourceManager.getLayout(activity, "layout_bingo_top_enter"))
                .setText(ResourceManager.getId(activity, "tv_account"), account)
                .create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnClickListener(ResourceManager.getId(activity, "btn_change"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callback != null) {
                    callback.onFailure(6, null);
                }
            }
        });

        Window window = dialog.getWindow();
        if (window != null) {
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            WindowManager.LayoutParams lp = window.getAttributes();
            boolean isLandscape = ViewUtils.isLandscape(activity);
            // Landscape takes half the screen width by integer division, so 2400 px gives 1200;
            // portrait takes 80%, so 1080 px gives 864.
            lp.width = isLandscape
                    ? (metrics.widthPixels / 2)
                    : (int) (metrics.widthPixels * 0.8);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.y = ViewUtils.dpToPx(activity, 16f);
            lp.gravity = Gravity.TOP;
            window.setAttributes(lp);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setWindowAnimations(ResourceManager.getStyle(activity, "dialog_top_enter_anim")); // 可定义自定义进入动画
            window.setBackgroundDrawableResource(ResourceManager.getDrawable(activity, "bingo_shape_alpha_white_corner"));
        }

        // Dismisses 1200 ms after creation on the main thread. It runs even if btn_change already
        // dismissed the dialog, and it holds the dialog reference until then. A destroyed
        // activity's window is gone already, so its dialog is left alone.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!activity.isDestroyed()) {
                    dialog.dismiss();
                }
            }
        }, 1200);
        return dialog;
    }

    /**
     * Queued under the "bindPhoneDialog" tag; for login the close icon is made INVISIBLE, which
     * keeps its space in the layout, and the back key is consumed.
     */
    public BaseDialog showBindPhoneDialog(Activity activity, boolean isForLogin) {
        int[] size = getDialogSize(activity);
        // 默认
        int visibility = View.VISIBLE;
        if (isForLogin) {
            // 隐藏关闭按钮但保留占位
            visibility = View.INVISIBLE;
        }
        BaseDialog dialog = new BaseDialog.Builder(activity, ResourceManager.getStyle(activity, "BingoThemeBaseDialog"))
                .setContentView(ResourceManager.getLayout(activity, "layout_bingo_bind_phone"))
                .setWidth(size[0])
                .setHeight(size[1])
                .setVisibility(ResourceManager.getId(activity, "iv_close"), visibility)
                .create();
        // The close listener and key listener are attached after enqueue, on the same dialog
        // object the queue holds.
        DialogQueue.getInstance().enqueue("bindPhoneDialog", dialog);
        //关闭
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        dialog.setOnClickListener(ResourceManager.getId(activity, "iv_close"), listener);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Returning true consumes BACK, so during login the dialog stays up; otherwise
                    // false lets the default back handling run.
                    return isForLogin;
                }
                return false;
            }
        });
        // Clears the core's bind flag as soon as the dialog is created or queued, whether or not
        // it has appeared yet.
        BingoSdkCore.getInstance().setShowBind(false);
        return dialog;
    }

    /**
     * The 0 passed as the portrait width ratio is rejected, so portrait falls back to 90%;
     * landscape uses 50%, and height wraps content in both.
     */
    public BaseDialog showExitGameDialog(Activity activity) {
        int[] size = getDialogSizeByRatio(activity, 0.5, 0);
        BaseDialog dialog = new BaseDialog.Builder(activity, ResourceManager.getStyle(activity, "BingoThemeBaseDialog"))
                .setContentView(ResourceManager.getLayout(activity, "layout_bingo_exit_game"))
                .setWidth(size[0])
                .setHeight(size[1])
                .create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public BaseDialog showInitFailedDialog(Activity activity, int errorCode, String msg, final ResultCallback callback) {
        // Invalid width ratios fall back to 65% landscape and 90% portrait, while heights are
        // fixed; a 2400x1080 landscape screen gives {1560, 972}.
        int[] size = computeDialogSize(activity, -1, 0.9, -1, 0.4);
        BaseDialog dialog = new BaseDialog.Builder(activity, ResourceManager.getStyle(activity, "BingoThemeBaseDialog"))
                .setContentView(ResourceManager.getLayout(activity, "layout_bingo_dialog_initfail"))
                .setWidth(size[0])
                .setHeight(size[1])
                .create();
        //点击取消
        dialog.setOnClickListener(ResourceManager.getId(activity, "btn_init_cancel"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (callback != null) {
                    // Cancel reports 1 and retry reports 0, each after the dialog is dismissed.
                    callback.onFailure(1, "取消");
                }
            }
        });
        //点击重试
        dialog.setOnClickListener(ResourceManager.getId(activity, "btn_init_retry"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (callback != null) {
                    callback.onFailure(0, "重试");
                }
            }
        });
        // The localized resource is used as a format string, filled with errorCode and then msg.
        String content = String.format(activity.getString(ResourceManager.getString(activity, "bingo_init_failed_content")), errorCode, msg);
        dialog.setText(ResourceManager.getId(activity, "tv_init_content"), content);
        // Back and outside taps are both blocked, so only cancel or retry can close it.
        dialog.setCancelable(false);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Fills the account, password and phone lines from format resources and queues the result with
     * a null tag; it cannot be cancelled and has no button handlers here.
     */
    public BaseDialog showRegisterSuccessDialog(Activity activity, String mobile, UserInfo userInfo) {
        int[] size = getDialogSize(activity);
        String account = String
                .format(activity.getResources().getString(ResourceManager.getString(activity, "bingo_register_account")), userInfo.getUserName());
        String passWord = String
                .format(activity.getResources().getString(ResourceManager.getString(activity, "bingo_register_password")), userInfo.getPassword());
        String mobileTip = String
                .format(activity.getResources().getString(ResourceManager.getString(activity, "bingo_register_mobile")), mobile);
        BaseDialog dialog = new BaseDialog.Builder(activity, ResourceManager.getStyle(activity, "BingoThemeBaseDialog"))
                .setContentView(ResourceManager.getLayout(activity, "layout_bingo_mobile_register_success"))
                .setWidth(size[0])
                .setHeight(size[1])
                .setCancelable(false)
                .setText(ResourceManager.getId(activity, "tv_account"), account)
                .setText(ResourceManager.getId(activity, "tv_password"), StringUtil.filterNull(passWord))
                .setText(ResourceManager.getId(activity, "tv_mobile"), StringUtil.filterNull(mobileTip))
                .create();
        // Queued rather than shown, so it appears when DialogQueue shows it.
        DialogQueue.getInstance().enqueue(null, dialog);
        return dialog;
    }

    /**
     * Reuses the privacy layout with caller-supplied text and shows it at once; unlike
     * showPrivacyDialog, deny closes it directly with code 1 and no links are applied.
     */
    public BaseDialog showCustomPrivacyDialog(final Activity context,
                                              String title,
                                              String content,
                                              String positiveMsg,
                                              String negativeMsg,
                                              final ResultCallback callback) {
        //按比例设置对话框大小
        int[] size = getDialogSize(context);
        BaseDialog dialog = new BaseDialog.Builder(context, ResourceManager.getStyle(context, "BingoThemeBaseDialog"))
                .setContentView(ResourceManager.getLayout(context, "layout_bingo_dialog_privacy"))
                .setWidth(size[0])
                .setHeight(size[1])
                .create();
        //点击拒绝
        dialog.setOnClickListener(ResourceManager.getId(context, "btn_privacy_deny"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (callback != null) {
                    callback.onFailure(1, "");
                }
            }
        });
        //点击同意
        dialog.setOnClickListener(ResourceManager.getId(context, "btn_privacy_agree"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (callback != null) {
                    callback.onFailure(0, "");
                }
            }
        });
        // Only the title goes through filterNull; content and button labels are passed as given.
        dialog.setText(ResourceManager.getId(context, "tv_privacy_title"), StringUtil.filterNull(title));
        dialog.setText(ResourceManager.getId(context, "tv_privacy_content"), content);
        dialog.setText(ResourceManager.getId(context, "btn_privacy_deny"), negativeMsg);
        dialog.setText(ResourceManager.getId(context, "btn_privacy_agree"), positiveMsg);
        dialog.setCancelable(false);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Returns null with no dialog when there is no stored current account, so callers must handle
     * that.
     */
    public BaseDialog showOnlineLimitDialog(Activity context, OnlineBean onlineBean) {
        Account account = AccountUtil.getCurrentAccount(context);
        if (account == null) {
            LogUtil.i("数据库账号为空");
            return null;
        }
        boolean isRealName = account.isRealName();
        int[] size = getDialogSize(context);
        boolean isContinueGame = onlineBean.isContinueGame();
        int continueVisible = View.GONE;
        int realNameVisible = View.GONE;
        int exitVisible = View.GONE;
        // Visibility matrix: real-name and cannot continue shows only exit; not real-name shows
        // the real-name button, plus continue if allowed; real-name and can continue shows only
        // continue.
        if (isRealName && !isContinueGame) {
            //已实名且不可继续：只显示”返回大厅“
            exitVisible = View.VISIBLE;
        } else {
            //未实名显示”去实名“，可继续时显示”继续“
            if (!isRealName) {
                realNameVisible = View.VISIBLE;
            }
            if (isContinueGame) {
                continueVisible = View.VISIBLE;
            }
        }
        //防沉迷不允许继续玩游戏
        if (!isContinueGame) {
            //关闭心跳，关闭查询消息任务
            OnlineHeartbeatWorker.getInstance().stop();
            // Stopped before the dialog is built or queued, so the background work halts even if
            // the dialog is never shown.
            UnreadMsgSyncWorker.getInstance().cancel();
        }
        BaseDialog dialog = new BaseDialog.Builder(context, ResourceManager.getStyle(context, "BingoThemeBaseDialog"))
                .setContentView(ResourceManager.getLayout(context, "layout_bingo_online_limit"))
                .setWidth(size[0])
                .setHeight(size[1])
                .setText(ResourceManager.getId(context, "tv_tip"), onlineBean.getRealNameMsg())
                .setVisibility(ResourceManager.getId(context, "btn_exit"), exitVisible)
                .setVisibility(ResourceManager.getId(context, "btn_realName"), realNameVisible)
                .setVisibility(ResourceManager.getId(context, "btn_cancel"), continueVisible)
                .setCancelable(isContinueGame)
                .create();
        // Queued under "antiLimitDialog"; back closes it only when continuing is allowed, because
        // setCancelable follows isContinueGame.
        DialogQueue.getInstance().enqueue("antiLimitDialog", dialog);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Second step of the privacy flow, shown above the still-open privacy dialog; cancel reports
     * 1, while the view-again button only closes this dialog.
     */
    private BaseDialog showPrivacyDenyDialog(final Activity context, final Privacy privacy, final ResultCallback callback) {
        int[] size = getDialogSize(context);
        BaseDialog dialog = new BaseDialog.Builder(context, ResourceManager.getStyle(context, "BingoThemeBaseDialog"))
                .setContentView(ResourceManager.getLayout(context, "layout_bingo_dialog_privacy_deny"))
                .setWidth(size[0])
                .setHeight(size[1])
                .create();
        //取消（拒绝授权）
        dialog.setOnClickListener(ResourceManager.getId(context, "btn_privacy_cancel"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (callback != null) {
                    callback.onFailure(1, "拒绝授权");
                }
            }
        });
        //返回查看
        dialog.setOnClickListener(ResourceManager.getId(context, "btn_privacy_ok"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this dialog is dismissed, so the privacy dialog underneath is visible again
                // with its buttons live.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        TextView tvContent = dialog.getView(ResourceManager.getId(context, "tv_privacy_deny_content"));
        dialog.setText(ResourceManager.getId(context, "tv_privacy_deny_content"), privacy.getDenyContent());
        PrivacyLinkHelper helper = new PrivacyLinkHelper(context);
        helper.applyLinks(tvContent, "", true);
        dialog.setCancelable(false);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Loading 弹框，圆形菊花Loading图，点击空白处无效果
     */
    public BaseDialog showLoadingDialog(Activity context, String msg) {
        // An empty or null msg hides tv_msg, leaving just the spinner.
        int visibility = TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE;
        BaseDialog dialog = new BaseDialog.Builder(context, ResourceManager.getStyle(context, "BingoThemeBaseDialog"))
                .setContentView(ResourceManager.getLayout(context, "layout_bingo_loading"))
                .setVisibility(ResourceManager.getId(context, "tv_msg"), visibility)
                .setText(ResourceManager.getId(context, "tv_msg"), msg)
                .create();
        // Window background, gravity and dim are changed after show(), giving a transparent,
        // centered overlay with no dimming.
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            // 关键：透明背景
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // 居中显示
            window.setGravity(Gravity.CENTER);
            // 防止背景变暗（可选）
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        return dialog;
    }

    /**
     * Same as showLoadingDialog but tints both the indicator and the message text with the given
     * ARGB color.
     */
    public BaseDialog showLoadingDialogWithColor(Activity context, String msg, int color) {
        int visibility = TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE;
        BaseDialog dialog = new BaseDialog.Builder(context, ResourceManager.getStyle(context, "BingoThemeBaseDialog"))
                .setContentView(ResourceManager.getLayout(context, "layout_bingo_loading"))
                .setVisibility(ResourceManager.getId(context, "tv_msg"), visibility)
                .setText(ResourceManager.getId(context, "tv_msg"), msg)
                .create();
        dialog.show();
        // Both views are looked up after show() and used without null checks, so the layout must
        // contain loading_view and tv_msg.
        LoadingIndicatorView loadingView = dialog.getView(ResourceManager.getId(context, "loading_view"));
        TextView tvMsg = dialog.getView(ResourceManager.getId(context, "tv_msg"));
        // 设置加载图颜色
        loadingView.setIndicatorColor(color);
        // 设置文字颜色
        tvMsg.setTextColor(color);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            // 关键：透明背景
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // 居中显示
            window.setGravity(Gravity.CENTER);
            // 防止背景变暗（可选）
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        return dialog;
    }

    /**
     * 手动实名弹框，支持判断
     */
    public BaseDialog showRealNameDialog(Activity activity, boolean isForLogin, boolean showNow) {
        // With a null, finishing or destroyed activity, the method logs an event and returns null
        // instead of building a dialog, so callers must handle null.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            Log.i(LogUtil.DEFAULT_TAG, "can't show realName dialog because of illegal activity state : " + activity);
            JSONObject json = BaseParamsUtil.getBaseParams(activity);
            try {
                // A failure to add the message is ignored, and the event is still logged with the
                // base parameters.
                json.put("msg", "activity state error");
            } catch (Exception ignore) {
            }
            EventLog.newInstance().log(activity, "showRealNameError", json);
            return null;
        }
        int[] size = getDialogSize(activity);
        // 默认
        int visibility = View.VISIBLE;
        if (isForLogin) {
            // 不可取消，隐藏关闭按钮但保留占位
            visibility = View.INVISIBLE;
        }
        BaseDialog dialog = new BaseDialog.Builder(activity, ResourceManager.getStyle(activity, "BingoThemeBaseDialog"))
                .setContentView(ResourceManager.getLayout(activity, "layout_bingo_real_name"))
                .setWidth(size[0])
                .setHeight(size[1])
                .setCancelable(!isForLogin)
                .setVisibility(ResourceManager.getId(activity, "iv_close"), visibility)
                .create();
        // showNow bypasses DialogQueue and shows at once; otherwise the dialog is queued under
        // "realNameDialog".
        if (showNow) {
            dialog.show();
        } else {
            DialogQueue.getInstance().enqueue("realNameDialog", dialog);
        }
        // The core's real-name flag is cleared on both paths, including when the dialog is only
        // queued.
        BingoSdkCore.getInstance().setShowRealName(false);
        return dialog;
    }

    /**
     * Shows a share sheet at once that an outside tap can close; each button dismisses it first
     * and then passes shareInfo to its ShareHelper method, skipping a null shareInfo.
     */
    public void showShareDialog(Activity activity, ShareInfo shareInfo) {
        int[] size = getDialogSizeByRatio(activity, 0.45, -1);
        BaseDialog dialog = new BaseDialog.Builder(activity, ResourceManager.getStyle(activity, "BingoThemeBaseDialog"))
                .setContentView(ResourceManager.getLayout(activity, "layout_bingo_dialog_share"))
                .setWidth(size[0])
                .setHeight(size[1])
                .create();

        dialog.setOnClickListener(ResourceManager.getId(activity, "layout_bingo_share_wechat"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (shareInfo != null) {
                    ShareHelper.shareToWeChat(activity, shareInfo);
                }
            }
        });
        dialog.setOnClickListener(ResourceManager.getId(activity, "layout_bingo_share_qq"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (shareInfo != null) {
                    ShareHelper.shareToQq(activity, shareInfo);
                }
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Built with the voucher count in its text but neither shown nor queued, and it cannot be
     * cancelled; no button handlers are attached here.
     */
    public BaseDialog showPurchaseVoucherDialog(Activity activity, int voucherCount) {
        int[] size = getDialogSizeByRatio(activity, 0.45, -1);
        BaseDialog dialog = new BaseDialog.Builder(activity, ResourceManager.getStyle(activity, "BingoThemeBaseDialog"))
                .setContentView(ResourceManager.getLayout(activity, "layout_bingo_dialog_purchase_voucher"))
                .setWidth(size[0])
                .setHeight(size[1])
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // The resource string is used as a format with voucherCount as its only argument.
        String content = String.format(ResourceManager.getStringContent(activity, "bingo_purchase_voucher_tip"), voucherCount);
        dialog.setText(ResourceManager.getId(activity, "tv_dialog_content"), content);
        return dialog;
    }
}
