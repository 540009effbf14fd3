package com.quaviro.sdk.worker;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.quaviro.sdk.web.AccountVerifyHelper;

/**
 * 在线时长心跳. While started, reports the seconds played since the previous beat once a minute;
 * the answer drives the anti-addiction prompts.
 */
public class OnlineHeartbeatWorker {

    private static final long PERIOD_MILLIS = 60_000L;
    private static OnlineHeartbeatWorker instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running;
    private long lastBeat;

    public static synchronized OnlineHeartbeatWorker getInstance() {
        if (instance == null) {
            instance = new OnlineHeartbeatWorker();
        }
        return instance;
    }

    private final Runnable beat = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.elapsedRealtime();
            int interval = (int) ((now - lastBeat) / 1000);
            lastBeat = now;
            AccountVerifyHelper.sendOnlineHeartbeat(interval);
            handler.postDelayed(this, PERIOD_MILLIS);
        }
    };

    /**
     * A second start while running keeps the running beat.
     */
    public void start() {
        if (running) {
            return;
        }
        running = true;
        lastBeat = SystemClock.elapsedRealtime();
        handler.postDelayed(beat, PERIOD_MILLIS);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(beat);
    }
}
