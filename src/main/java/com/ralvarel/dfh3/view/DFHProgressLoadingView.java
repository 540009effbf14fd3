/*
 * Image view that draws a foreground bitmap clipped to a rounded rectangle whose width is the
 * progress percent of the bitmap's width. setProgress clamps the value to 0..100, tells the
 * listener, and invalidates the view; onDraw then rebuilds the image once for that value. start
 * launches a background thread that posts looping values through a Handler, which applies them
 * with setProgress. stop ends the thread. The two threads share the volatile fields m_bIsStop and
 * m_pThread.
 */
package com.ralvarel.dfh3.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralvarel.dfh3.ResUtils;

public class DFHProgressLoadingView extends ImageView {
    private int progress = 0;
    /**
     * Starts at -1 so the first onDraw always builds an image, even at progress 0.
     */
    private int drawnProgress = -1;
    private Xfermode xfermode =new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    /**
     * Created in init with the no-argument Handler constructor, so messages run on the looper of
     * the thread that built the view.
     */
    private Handler mHandler;
    /**
     * Stays 0 until the first onDraw has decoded the bitmap, so earlier listener calls report a
     * width of 0.
     */
    private int progressWidth = 0;
    private OnProgressListener progressListener;
    private volatile Thread m_pThread = null;
    private volatile boolean m_bIsStop = true;
    public void setOnProgressListener(OnProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public DFHProgressLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DFHProgressLoadingView(Context context) {
        super(context);
        init();
    }

    public void init(){
        mHandler = new Handler(){

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case 0:
                        setProgress(msg.arg1);
                        break;
                }
            }
        };
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The image is made once per progress value: setting it invalidates the view, so the next
        // frame draws it and ends here.
        if (drawnProgress == progress) {
            return;
        }
        drawnProgress = progress;
        Paint paint =new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), ResUtils.getMipmap(getContext(),"progressfore"));


        Bitmap layer= Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        this.progressWidth = bitmap.getWidth();

        Canvas c=new Canvas(layer);
        // Bitmap width 400 at progress 25 gives a 100 px wide rectangle.
        int width = (int) (bitmap.getWidth()*(progress/100.0));

        RectF rectF=new RectF(0,0,width,bitmap.getHeight());
        c.drawRoundRect(rectF, 6, 6, paint);
        // With SRC_IN the bitmap shows only where the rounded rectangle has already been painted,
        // so the foreground is cut to that shape.
        paint.setXfermode(xfermode);
        c.drawBitmap(bitmap,0,0,paint);
        setImageBitmap(layer);
    }

    public void setProgress(int progress){
        // Clamps the value: -5 becomes 0 and 130 becomes 100.
        this.progress = progress<=0?0:progress;
        this.progress = this.progress>=100?100:this.progress;
        if(progressListener!=null){
            // finished is true only at 100.
            progressListener.onProgress(this.progress>=100,this.progress,progressWidth);
        }
        invalidate();
    }

    public void stop(){
        m_pThread = null;
        // The worker thread checks this flag and m_pThread once per 30 ms step, so it ends within
        // about one step, even when start follows at once.
        m_bIsStop = true;
    }

    public void start( OnProgressListener progressListener){
        // A call while the thread is running is ignored, listener included. Only a call after stop
        // starts a new thread.
        if(!m_bIsStop){
            return;
        }
        setOnProgressListener(progressListener);
        m_bIsStop = false;
        m_pThread = new Thread(new Runnable() {
            @Override
            public void run() {
                int i=0;
                // i is reset to 0 on reaching 100, so the i<100 test never ends the loop. Only
                // stop, or a later start, does. The values run 1..99, then 0, about every 3 s, and
                // 100 is never sent.
                while (i<100 && !m_bIsStop && m_pThread == Thread.currentThread()){
                    i++;
                    if(i==100){
                        i=0;
                    }
                    Message message = new Message();
                    message.what=0;
                    message.arg1=i;
                    mHandler.sendMessage(message);

                    try
                    {
                        Thread.sleep(30);
                    }
                    catch ( InterruptedException e)
                    {
                        // An interrupt only cuts the sleep short, and the loop goes on.
                        e.printStackTrace();
                    }
                }
            }
        });
        m_pThread.start();
    }
}
