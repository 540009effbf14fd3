package com.ralvarel.dfh3.view;

/**
 * DFHProgressLoadingView.setProgress calls this after clamping. processWidth is the foreground
 * bitmap width, 0 before the first draw.
 */
interface OnLoadingFinshedListener {
    void onLoadingFinshedListener(Boolean bFinshed,int progress,int processWidth);
}
