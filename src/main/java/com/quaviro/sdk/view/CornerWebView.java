/*
 * WebView that rounds its visible corners by erasing everything outside a rounded rectangle with
 * an 8 dp radius, after the page has drawn. The rectangle's size comes from the last
 * onSizeChanged.
 */
package com.quaviro.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.quaviro.sdk.inner.util.ViewUtils;

/**
 * @描述 自定义圆角的webView
 */
public class CornerWebView extends WebView {

    //设置圆角的半径
    private int radius;
    //圆角的绘制路径（反向思维裁剪掉圆角部分）
    private Path path;
    //裁剪的区域（反向思维）
    private RectF rectF;
    //圆角的画笔
    private Paint cornerPaint;

    private int width;

    private int height;

    public CornerWebView(Context context) {
        super(context);
        init(context);
    }

    public CornerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CornerWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        radius = ViewUtils.dpToPx(context,8); //8dp
        path = new Path();
        rectF = new RectF();
        cornerPaint = new Paint();
        //这里一定要设置透明
        cornerPaint.setColor(Color.TRANSPARENT);
        // CLEAR mode wipes the pixels it covers to transparent whatever the paint colour, which is
        // how the corners are cut out.
        cornerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        cornerPaint.setStyle(Paint.Style.FILL);
        cornerPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        path.reset();
        //添加圆角区域（反向思维）
        path.setFillType(Path.FillType.INVERSE_WINDING);

        //设置裁剪区域
        rectF.set(0,getScrollY(),width,getScrollY()+height);
        path.addRoundRect(rectF,radius,radius, Path.Direction.CW);
        canvas.drawPath(path,cornerPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        height = h;
        width = w;
    }
}
