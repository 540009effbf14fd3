package com.ralvarel.dfh3.view;

/**
 * DFHProgressLoadingView.setProgress calls this after clamping. progressWidth is the foreground
 * bitmap width, 0 before the first draw.
 */
interface OnProgressListener {
    void onProgress(Boolean finished,int progress,int progressWidth);
}
