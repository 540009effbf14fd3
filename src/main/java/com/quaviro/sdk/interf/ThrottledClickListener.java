/*
 * Click listener that forwards a click to onThrottledClick only when more than 1500 ms have passed
 * since the last forwarded one.
 */
package com.quaviro.sdk.interf;

import android.view.View;

/**
 * @描述 节流点击事件
 */
public abstract class ThrottledClickListener implements View.OnClickListener {

    private long lastClickTime = 0L;

    @Override
    public void onClick(View v) {
        // The first click always passes because lastClickTime starts at 0; clicks at 1000 and 2500
        // ms are exactly 1500 apart, so the second is dropped.
        long currentTime = System.currentTimeMillis();

        //时间间隙不超过1500ms，就不允许点击
        if (currentTime - lastClickTime > 1500) {
            lastClickTime = currentTime;
           onThrottledClick(v);
        }
    }

    public abstract void onThrottledClick(View v);
}
