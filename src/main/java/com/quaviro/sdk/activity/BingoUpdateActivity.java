/*
 * Shows an update prompt for the UpdateBean passed in the launching intent under "data", with a
 * ProgressButton that drives a download through the DownloadManager singleton. Each button state
 * change maps to a download action: starting checks for Wi-Fi and may ask for confirmation,
 * pausing cancels the task, continuing starts it again, and finishing deletes the task. Download
 * callbacks reach a listener that forwards them as messages 1 (error), 2 (progress) and 3 (done)
 * to a main-looper Handler. That handler updates the button and, on completion, broadcasts the
 * install URI to a receiver in the host package. Closing or pressing back during a download asks
 * for confirmation first, and a static DismissCallback is told when the window closes.
 */
package com.quaviro.sdk.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.HtmlCompat;

import com.quaviro.sdk.inner.bean.DownloadUri;
import com.quaviro.sdk.inner.bean.UpdateBean;
import com.quaviro.sdk.inner.mediastore.MediaStoreHelper;
import com.quaviro.sdk.inner.util.DialogManager;
import com.quaviro.sdk.inner.util.LogUtil;
import com.quaviro.sdk.inner.util.PrivacyLinkHelper;
import com.quaviro.sdk.inner.util.ResourceManager;
import com.quaviro.sdk.components.utils.StringUtil;
import com.quaviro.sdk.inner.util.ToastUtil;
import com.quaviro.sdk.inner.util.ViewUtils;
import com.quaviro.sdk.view.BaseDialog;
import com.quaviro.sdk.view.ProgressButton;
import com.quaviro.sdk.web.DownloadManager;

import java.util.regex.Pattern;

/**
 * 应用更新提示窗口
 */
public class BingoUpdateActivity extends AppCompatActivity {

    /**
     * Read from the intent extra in initData; initViews and every download call use it, so
     * initData must run first.
     */
    private UpdateBean updateBean;
    private ProgressButton updateButton;
    /**
     * Used by the update button's one-second debounce and written on every click, including
     * ignored ones.
     */
    private long lastClickTime = 0; // 记录上次点击时间
    /**
     * Created lazily by getHandler and set back to null in onDestroy.
     */
    private volatile Handler handler;
    private DownloadManager.DownloadListener downloadListener;
    /**
     * True between onResume and onPause; progress reports are dropped while it is false.
     */
    private boolean resumed = false;

    /**
     * Static, so it outlives any one activity instance; onDestroy clears it, so a caller has to
     * set it again before each launch.
     */
    private static DismissCallback dismissCallback = null;
    /**
     * Set by the download success callback; read by the completion message and by a later click on
     * the finished button.
     */
    private DownloadUri downloadUri;

    /**
     * Matches an anchor opening tag such as an a element with href; when it is found, the
     * description is shown as raw text instead of parsed HTML.
     */
    private String linkRegex = "<a\\s+?href=";

    /**
     * Only a CONNECTED Wi-Fi state skips the prompt; a null Wi-Fi NetworkInfo or any other state
     * shows the large-file dialog first. In that dialog, cancel resets the button and continue
     * starts the download.
     */
    private void checkNetworkBeforeDownload() {
        NetworkInfo wifiInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo.State state = wifiInfo != null ? wifiInfo.getState() : null;
        if (state != NetworkInfo.State.CONNECTED) {
            final BaseDialog dialog = DialogManager.getInstance().showLargeFileTip(this);
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = v.getId();
                    if (id == ResourceManager.getId(BingoUpdateActivity.this, "bingo_btn_cancel")) {
                        dialog.dismiss();
                        updateButton.reset();
                    } else if (id == ResourceManager.getId(BingoUpdateActivity.this, "bingo_btn_continue")) {
                        dialog.dismiss();
                        startDownload();
                    }
                }
            };

            // Back only resets the button so it does not stay in its started state; returning
            // false leaves the key to the dialog's default handling.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {//监听返回键
                        updateButton.reset();
                    }
                    return false;
                }
            });
            dialog.setOnClickListener(ResourceManager.getId(this,"bingo_btn_cancel"), clickListener);
            dialog.setOnClickListener(ResourceManager.getId(this,"bingo_btn_continue"), clickListener);
        } else {
            startDownload();
        }
    }

    public interface DismissCallback {
        void onDismiss();
    }

    public static void setDismissCallback(DismissCallback callback) {
        dismissCallback = callback;
    }

    /**
     * Reuses the large-file dialog as a one-button notice: the cancel button is hidden, continue
     * is relabelled, and continue dismisses it.
     */
    private void showErrorDialog(String text) {
        final BaseDialog dialog = DialogManager.getInstance().showLargeFileTip(this);
        dialog.setText(ResourceManager.getId(this,"tv_content"), text);
        dialog.getView(ResourceManager.getId(this,"bingo_btn_cancel")).setVisibility(View.GONE);
        dialog.setText(ResourceManager.getId(this,"bingo_btn_continue"), "我知道了");
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == ResourceManager.getId(BingoUpdateActivity.this, "bingo_btn_continue")) {
                    dialog.dismiss();
                }
            }
        };
        dialog.setOnClickListener(ResourceManager.getId(this,"bingo_btn_continue"), clickListener);
    }

    /**
     * The explicit component in this app's own package restricts delivery to that receiver; the
     * URI is sent as a string along with its content type.
     */
    private void sendInstallBroadcast(Uri uri, String contentType) {
        Intent intent = new Intent("com.quaviro.action.installapk");
        ComponentName component = new ComponentName(this.getPackageName(),"com.quaviro.sdk.service.InstallBroadCastReceiver");
        intent.setComponent(component);
        intent.putExtra("uri", uri.toString());
        intent.putExtra("contentType",contentType);
        sendBroadcast(intent);
    }

    /**
     * The listener is installed again before every download call, so the singleton reports to this
     * activity's listener.
     */
    private void startDownload() {
        LogUtil.i("开始下载....");
        updateButton.setText("下载中...");
        DownloadManager.getInstance().setListener(downloadListener);
        DownloadManager.getInstance().download(this, updateBean.getDownloadUrl());
    }

    /**
     * Double-checked lazy creation on the main looper, so the view updates triggered by download
     * callbacks run on the main thread.
     */
    private Handler getHandler() {
        if (this.handler == null) {
            synchronized (BingoUpdateActivity.class) {
                if (this.handler == null) {
                    this.handler = new Handler(Looper.getMainLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            // Message 1 carries the error text. Message 2 carries a boxed float
                            // that is read back through its string form, for example 42.5f becomes
                            // "42.5" and then 42.5. Message 3 has no payload and depends on
                            // downloadUri being set before it was sent.
                            int what = msg.what;
                            if (what == 1) {
                                // 错误
                                showErrorDialog(msg.obj.toString());
                                updateButton.pause();
                            } else if (what == 2) {
                                // 更新进度
                                float progress = Float.parseFloat(msg.obj.toString());
                                updateButton.setProgress(progress);
                            } else if (what == 3) {
                                // 下载完成
                                updateButton.setText("安  装");
                                updateButton.setState(ProgressButton.ButtonState.FINISHED);
                                Uri data = downloadUri.getInstallUri();
                                // Without an install URI the button stays FINISHED; a later click
                                // checks for the file again and can restart the download.
                                if (data == null) {
                                    ToastUtil.showShortToast(BingoUpdateActivity.this, "获取安装文件失败");
                                    return;
                                }
                                sendInstallBroadcast(data, downloadUri.getContentType());
                            }
                        }
                    };
                }
            }
        }
        return handler;
    }

    private void initData() {
        updateBean = getIntent().getParcelableExtra("data");
        downloadListener = new DownloadManager.DownloadListener() {
            @Override
            public void onError(String error) {
                LogUtil.e("下载错误:" + error);
                // Errors are dropped once the button is no longer processing, so only an error
                // during an active download shows the dialog and pauses the button.
                if (!updateButton.isProcessing()) {
                    return;
                }

                Message message = new Message();
                message.what = 1;
                message.obj = error;
                getHandler().sendMessage(message);
            }

            @Override
            public void onSuccess(DownloadUri result) {
                LogUtil.i("下载结束");
                // Stored before message 3 is sent, because the handler reads it.
                downloadUri = result;
                getHandler().sendEmptyMessage(3);
            }

            @Override
            public void onProgress(float progress) {
                // Reports arriving while the activity is paused are discarded rather than queued;
                // the button next shows a value reported after onResume.
                if (!resumed) return;

                Message message = new Message();
                message.what = 2;
                message.obj = progress;
                getHandler().sendMessage(message);
            }
        };
    }

    private void initViews() {
        TextView updateContentText = findViewById(ResourceManager.getId(this, "bingo_tv_update_content"));
        TextView updateSizeText = findViewById(ResourceManager.getId(this, "bingo_tv_update_size"));
        ImageView closeView = findViewById(ResourceManager.getId(this, "iv_close"));
        updateButton = findViewById(ResourceManager.getId(this, "bingo_btn_update"));

        // For forced updates the close button is hidden, and onKeyDown also consumes back, so the
        // user cannot dismiss the window.
        closeView.setVisibility(updateBean.isForceUpdate() ? View.GONE : View.VISIBLE);

        String content = StringUtil.filterNull(updateBean.getVersionDesc());
        String sizeText = getString(ResourceManager.getString(this,"bingo_tip_update_size")) + updateBean.getSize() + " MB";

        // Text that contains an anchor tag is set unchanged; any other text is parsed as compact
        // HTML. In both cases PrivacyLinkHelper binds links on the view afterwards.
        if (Pattern.compile(linkRegex).matcher(content).find()) {
            updateContentText.setText(content);
        } else {
            updateContentText.setText(HtmlCompat.fromHtml(content, HtmlCompat.FROM_HTML_MODE_COMPACT));
        }

        new PrivacyLinkHelper(this).bindLinks(updateContentText, "");

        updateSizeText.setText(sizeText);

        // During a download the exit confirmation is shown instead of closing; otherwise the
        // dismiss callback runs before finish.
        closeView.setOnClickListener(v -> {
            if (updateButton.isProcessing()) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        showExitConfirmDialog();
                    }
                });
            } else {
                if (dismissCallback != null) dismissCallback.onDismiss();
                finish();
            }
        });

        updateButton.setOnClickListener(v -> {
            // A click less than 1000 ms after the previous click is ignored. lastClickTime is
            // updated either way, so taps every 500 ms leave every tap after the first ignored.
            long currentTime = System.currentTimeMillis();
            // 检查是否允许执行操作
            if (currentTime - lastClickTime >= 1000L) {
                 // A finished button installs the file if the stored install URI still resolves to
                 // a file path; otherwise it relabels, resets and toggles the button so the file
                 // is downloaded again.
                 if (updateButton.isFinished()) {
                     // 如果下载任务已被删除, 则重新下载
                     if (downloadUri != null && MediaStoreHelper.getFilePath(this, downloadUri.getInstallUri()) != null) {
                         sendInstallBroadcast(downloadUri.getInstallUri(), downloadUri.getContentType());
                     } else {
                         updateButton.setText("准备下载");
                         updateButton.reset();
                         updateButton.toggle();
                     }
                } else {
                    updateButton.toggle();
                }
            }
            lastClickTime = currentTime; // 更新上次点击时间
        });

        // Every transition is keyed to the same download URL, so pause, continue and finish all
        // act on the one task started by startDownload.
        updateButton.setStateChangedListener(new ProgressButton.StateChangedListener() {
            @Override
            public void onContinue() {
                LogUtil.i("onContinue");
                startDownload();
            }

            @Override
            public void onFinished() {
                LogUtil.i("onFinished");
                DownloadManager.getInstance().deleteTask(updateBean.getDownloadUrl());
            }

            @Override
            public void onPaused() {
                LogUtil.i("onPaused");
                DownloadManager.getInstance().cancelTask(updateBean.getDownloadUrl());
            }

            @Override
            public void onStarted() {
                LogUtil.i("onStarted");
                checkNetworkBeforeDownload();
            }
        });

    }

    /**
     * In landscape the width is 65% of the screen and the height 60% of that width; in portrait
     * both are 90% in turn. For example, a 1000 px portrait screen gives 900 x 810, and a 2000 px
     * landscape screen gives 1300 x 780.
     */
    private void adjustWindowSize() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        boolean isLand = ViewUtils.isLandscape(this);

        int w = dm.widthPixels;
        int h;

        if (isLand) {
            w = (int)(w * 0.65);
            h = (int)(w * 0.6);
        } else {
            w = (int)(w * 0.9);
            h = (int)(w * 0.9);
        }

        params.height = h;
        params.width = w;
        getWindow().setAttributes(params);
        // Touches outside the window do not close it, so the only ways out are the close button
        // and back.
        setFinishOnTouchOutside(false);
    }

    /**
     * The continue button means exit: it cancels the task, dismisses the dialog, notifies the
     * callback and finishes. Cancel only dismisses the dialog, so the download keeps running.
     */
    private void showExitConfirmDialog() {
        final BaseDialog dialog = DialogManager.getInstance().showLargeFileTip(this);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == ResourceManager.getId(BingoUpdateActivity.this, "bingo_btn_continue")) {
                    DownloadManager.getInstance().cancelTask(updateBean.getDownloadUrl());
                    dialog.dismiss();
                    if (dismissCallback != null) dismissCallback.onDismiss();
                    finish();
                } else if (id == ResourceManager.getId(BingoUpdateActivity.this, "bingo_btn_cancel")) {
                    dialog.dismiss();
                }
            }
        };
        dialog.setText(ResourceManager.getId(this,"tv_content"), "下载任务进行中,确定结束下载并退出?");
        dialog.setText(ResourceManager.getId(this,"bingo_btn_cancel"), "继续下载");
        dialog.setText(ResourceManager.getId(this,"bingo_btn_continue"), "确定退出");
        dialog.setOnClickListener(ResourceManager.getId(this,"bingo_btn_continue"), clickListener);
        dialog.setOnClickListener(ResourceManager.getId(this,"bingo_btn_cancel"), clickListener);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The window size depends on orientation and screen width, so it is recomputed on each
        // change.
        adjustWindowSize();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i("BingoUpdateActivity onCreate");
        // The layout is looked up by name through ResourceManager; initData must run before
        // initViews because initViews reads updateBean.
        setContentView(ResourceManager.getLayout(this, "activity_bingo_update"));
        ViewUtils.hideSystemBars(getWindow());
        initData();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.i("BingoUpdateActivity onDestroy");
        dismissCallback = null;
        // Removing pending messages keeps queued error, progress or completion messages from
        // reaching the destroyed views; the running task is cancelled afterwards.
        if (getHandler() != null) {
            getHandler().removeCallbacksAndMessages(null);
            handler = null;
        }
        DownloadManager.getInstance().cancelTask(updateBean.getDownloadUrl());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back does nothing during a forced update. During a download it is consumed and the
            // confirmation is shown; otherwise the callback is notified and default handling goes
            // on.
            if (updateBean.isForceUpdate()) return true;
            if (updateButton.isProcessing()) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        showExitConfirmDialog();
                    }
                });
                return true;
            } else {
                if (dismissCallback != null) dismissCallback.onDismiss();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        LogUtil.i("BingoUpdateActivity onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        adjustWindowSize();

        LogUtil.i("BingoUpdateActivity onResume");
    }

}
