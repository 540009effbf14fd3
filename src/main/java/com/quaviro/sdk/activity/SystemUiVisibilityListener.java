/*
 * Keeps a view in immersive fullscreen by watching system UI visibility changes.
 */
package com.quaviro.sdk.activity;

import android.view.View;

class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {

    final BingoSplashActivity activity;
    final View view;

    SystemUiVisibilityListener(BingoSplashActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // Once the fullscreen bit is cleared, for example when the user reveals the bars, the
        // fullscreen, hide-navigation and sticky immersive flags are set again.
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }
}
