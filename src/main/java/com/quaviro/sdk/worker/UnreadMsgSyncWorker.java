package com.quaviro.sdk.worker;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.reflect.TypeToken;
import com.quaviro.sdk.BingoSdkCore;
import com.quaviro.sdk.inner.bean.FloatWindow;
import com.quaviro.sdk.inner.bean.UserMsg;
import com.quaviro.sdk.inner.session.SessionManager;
import com.quaviro.sdk.inner.util.BaseParamsUtil;
import com.quaviro.sdk.inner.util.LogUtil;
import com.quaviro.sdk.web.ApiUrls;
import com.quaviro.sdk.web.FormatResponse;
import com.quaviro.sdk.web.JsonCallback;
import com.quaviro.sdk.web.WebRequest;

import java.util.List;

/**
 * 未读消息同步. While started, fetches the unread counts now and once a minute, puts each on the
 * float window entry of the same name, and lets the floating views show their red dot.
 */
public class UnreadMsgSyncWorker {

    private static final long PERIOD_MILLIS = 60_000L;
    private static UnreadMsgSyncWorker instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running;

    public static synchronized UnreadMsgSyncWorker getInstance() {
        if (instance == null) {
            instance = new UnreadMsgSyncWorker();
        }
        return instance;
    }

    private final Runnable sync = new Runnable() {
        @Override
        public void run() {
            fetch();
            handler.postDelayed(this, PERIOD_MILLIS);
        }
    };

    public void start() {
        if (running) {
            return;
        }
        running = true;
        handler.post(sync);
    }

    public void cancel() {
        running = false;
        handler.removeCallbacks(sync);
    }

    private void fetch() {
        WebRequest.request(BingoSdkCore.getInstance().getContext(), ApiUrls.UNREAD_MSG, BaseParamsUtil.getBaseParams(null),
                new JsonCallback<List<UserMsg>>(new TypeToken<FormatResponse<List<UserMsg>>>() {
                }.getType()) {
                    @Override
                    public void onSuccess(int code, List<UserMsg> messages) {
                        List floatWindows = SessionManager.getInstance().getFloatWindows();
                        if (!running || messages == null || floatWindows == null) {
                            return;
                        }
                        for (Object item : floatWindows) {
                            FloatWindow window = (FloatWindow) item;
                            int count = 0;
                            for (UserMsg msg : messages) {
                                if (msg.getName() != null && msg.getName().equals(window.getName())) {
                                    count += msg.getCount();
                                }
                            }
                            window.setUnreadMsgCount(count);
                        }
                        BingoSdkCore.getInstance().unreadMsg();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        LogUtil.i("未读消息同步失败: " + msg);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        LogUtil.i("未读消息同步错误: " + msg);
                    }
                });
    }
}
