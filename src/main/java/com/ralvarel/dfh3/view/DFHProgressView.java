/*
 * RelativeLayout that stacks a full-size DFHProgressLoadingView with a star image drawn over it.
 * It is the loading view's progress listener, and it moves the star along the bar as progress
 * changes. setProgress, start and stop all forward to the loading view.
 */
package com.ralvarel.dfh3.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralvarel.dfh3.ResUtils;

public class DFHProgressView extends RelativeLayout implements OnProgressListener {

    private DFHProgressLoadingView loadingView;
    private ImageView starView;
    private int starViewWidth;

    public DFHProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSubViews(context);
    }

    public void initSubViews(Context context){
        loadingView = new DFHProgressLoadingView(context,null);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        loadingView.setLayoutParams(lp);

        int starResId = ResUtils.getMipmap(context,"start");
        Bitmap bmp = BitmapFactory.decodeResource(getResources(),starResId);
        // Kept so the left margin can be set to place the star's right edge at the computed
        // position.
        starViewWidth = bmp.getWidth();
        starView = new ImageView(context,null);
        starView.setImageBitmap(bmp);
        LayoutParams starlp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        starView.setLayoutParams(starlp);
        starView.setVisibility(GONE);
        addView(loadingView);
        addView(starView);
    }

    @Override
    public void onProgress(Boolean finished,int progress,int progressWidth) {
        int vWidth = getWidth();
        int subWidth = vWidth - progressWidth;
        // For example, view width 500 and bar width 400 give subWidth 100. At progress 50 this is
        // (500 + 50) × 0.5 = 275, then 255 after the shift below. The star's margin becomes 255
        // minus its width, and the star stays visible because 255 − 100 is less than 400.
        double x = (vWidth+subWidth/2.0)*(progress/100.0f);
        x = x - 20;
        int px = (int) x;
        // Below the star's width, nothing changes: the star keeps its last visibility and
        // position, including when the looping progress drops back to 0.
        if(px>=starViewWidth){
            starView.setVisibility(VISIBLE);
            RelativeLayout.LayoutParams lp = (LayoutParams) starView.getLayoutParams();

            lp.leftMargin = px - starViewWidth;
            starView.setLayoutParams(lp);

            if(px-subWidth >= progressWidth){
                starView.setVisibility(INVISIBLE);
            }
        }

    }

    public void setProgress(int progress){
        loadingView.setProgress(progress);
    }

    public void start(){
        loadingView.start(this);
    }
    public void stop(){
        loadingView.stop();
    }
}
