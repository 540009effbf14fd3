/*
 * Full-size frame that inflates the loading layout, finds its progress bar and text, and sets an
 * asset image as the layout's background. setProgress writes the percent text and moves the bar.
 * startProgress clears the text and starts the looping animation, and stopProgress ends it.
 * setLoadTip replaces the text.
 */
package com.ralvarel.dfh3.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvarel.dfh3.ResUtils;

import java.io.IOException;
import java.io.InputStream;

public class LoadingView extends FrameLayout {
    private RelativeLayout m_pLoadingLayout;
    private DFHProgressView m_pProgressLoadingView;
    private TextView m_pLoadingText;
    public LoadingView(Context context) {
        super(context);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        m_pLoadingLayout = (RelativeLayout) layoutInflater.inflate(ResUtils.getLayout(context,"activity_load"), null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        m_pLoadingLayout.setLayoutParams(layoutParams);
        addView(m_pLoadingLayout);

        // The layout's view with id "progress" must be a DFHProgressView, because the result is
        // used as one.
        m_pProgressLoadingView = m_pLoadingLayout.findViewById(ResUtils.getId(context,"progress"));
        m_pLoadingText = m_pLoadingLayout.findViewById(ResUtils.getId(context,"loading_text"));
        m_pLoadingText.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);

        RelativeLayout loadingLayout = m_pLoadingLayout.findViewById(ResUtils.getId(context,"loading_layout"));

        try {
            // If the asset cannot be opened, the layout keeps its own background.
            InputStream inputStream = context.getAssets().open("game/resource/assets/lanuch/loading_ios.jpg");
            Bitmap bitmap=BitmapFactory.decodeStream(inputStream);
            Drawable drawable = new BitmapDrawable(context.getResources(),bitmap);
            loadingLayout.setBackground(drawable);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setProgress(int progress){
        // The text shows the raw value while the bar clamps it, so 120 reads "120%" with the bar
        // full.
        String text = "更新版本中:"+String.valueOf(progress)+"%";
        m_pLoadingText.setText(text);
        m_pProgressLoadingView.setProgress(progress);


    }
    public void stopProgress(){
        m_pProgressLoadingView.stop();
    }
    public void startProgress(){
        ResUtils.debug("startProgress");
        // Cleared because the looping animation does not show real progress.
        m_pLoadingText.setText("");
        m_pProgressLoadingView.start();
    }
    public void setLoadTip(String s){
        m_pLoadingText.setText(s);
    }
}
