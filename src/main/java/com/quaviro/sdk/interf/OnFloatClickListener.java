package com.quaviro.sdk.interf;

import android.view.View;

/**
 * Tap on the floating view (a touch that did not drag it).
 */
public interface OnFloatClickListener extends View.OnClickListener {
    @Override
    void onClick(View v);
}
