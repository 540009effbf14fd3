package com.quaviro.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;

/**
 * 加载中的旋转圆弧，可在布局中直接使用
 */
public class LoadingIndicatorView extends View {

    /**
     * 转一圈的时长（毫秒）
     */
    private static final long ROUND_DURATION = 1000L;

    private static final float SWEEP_ANGLE = 270f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    /**
     * Size used for wrap_content, 40dp.
     */
    private final int defaultSize;

    public LoadingIndicatorView(Context context) {
        this(context, null);
    }

    public LoadingIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        defaultSize = (int) (40 * density + 0.5f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(3 * density);
        paint.setColor(Color.WHITE);
    }

    /**
     * 设置圆弧颜色
     */
    public void setIndicatorColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(defaultSize, widthMeasureSpec), resolveSize(defaultSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The arc sits in the largest centred square inside the padding, inset by half the
        // stroke so the stroke is not clipped.
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float half = Math.min(contentWidth, contentHeight) / 2f - paint.getStrokeWidth() / 2f;
        if (half <= 0) {
            return;
        }
        float cx = getPaddingLeft() + contentWidth / 2f;
        float cy = getPaddingTop() + contentHeight / 2f;
        arcRect.set(cx - half, cy - half, cx + half, cy + half);
        // The start angle follows the animation clock, so the speed does not depend on the frame
        // rate. Redrawing stops by itself once the view is hidden or detached.
        long time = AnimationUtils.currentAnimationTimeMillis() % ROUND_DURATION;
        float startAngle = 360f * time / ROUND_DURATION;
        canvas.drawArc(arcRect, startAngle, SWEEP_ANGLE, false, paint);
        postInvalidateOnAnimation();
    }
}
