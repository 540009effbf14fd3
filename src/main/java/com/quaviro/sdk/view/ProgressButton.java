/*
 * A button that fills from the left with a rounded drawable as a progress fraction grows from 0 to
 * 1, with percentage, paused or finish text drawn on top. The fill colour, corner radius,
 * percentage display and finish text come from styled attributes looked up by name at runtime,
 * with defaults when those are absent. The state value and the isRunning flag together gate
 * setProgress: the fraction is always stored, but text and listener updates happen only while
 * running and not finished. start, toggle, pause and reset move between states and notify an
 * optional StateChangedListener.
 */
package com.quaviro.sdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.quaviro.sdk.inner.util.ResourceManager;
import com.quaviro.sdk.inner.util.ViewUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.math.BigDecimal;
import java.math.RoundingMode;

public class ProgressButton extends AppCompatButton {

    private GradientDrawable progressDrawable;
    /**
     * Fraction of the width to fill, expected in 0..1; onDraw multiplies the measured width by it.
     */
    private double progress = 0d;
    private StateChangedListener listener;
    private boolean showProgress = true;
    private String finishText = "完  成";
    /**
     * Multiplier that turns the fraction into a percentage in setProgress.
     */
    private final BigDecimal hundredDecimal = new BigDecimal("100.00");
    private int state = ButtonState.NORMAL;
    /**
     * Kept apart from state: set by start and toggle, cleared on reaching 1.0 or on reset; pause
     * leaves it set.
     */
    private boolean isRunning = false;

    public ProgressButton(Context context) {
        this(context, null);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        // The default style attribute is the platform's buttonStyle, resolved by name.
        this(context, attrs, ResourceManager.getAndroidResId(context, "attr", "buttonStyle"));
    }

    public ProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void expand() {
        animate().scaleX(1.0f).scaleY(1.0f).setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator()).start();
    }

    private void init(Context context, AttributeSet attrs) {
        int defaultColor = ContextCompat.getColor(context, ResourceManager.getColor(context, "color_bingo_btn_red_pressed"));
        GradientDrawable normalDrawable = new GradientDrawable();
        progressDrawable = new GradientDrawable();
        // Resolved by name; if it or attrs is null, only the default colour and 4 dp radius in the
        // else branch apply.
        final int[] styleableAttrs = ResourceManager.getStyleable(context, "com.quaviro.sdk", "BingoProgressButton");
        if (null != attrs && null != styleableAttrs) {
            TypedArray arr = context.obtainStyledAttributes(attrs, styleableAttrs);
            int progressColor = arr.getColor(ResourceManager.getStyleableFieldId(context, "com.quaviro.sdk", "BingoProgressButton", "progressColor"), defaultColor);
            int radius = arr.getDimensionPixelSize(ResourceManager.getStyleableFieldId(context, "com.quaviro.sdk", "BingoProgressButton", "buttonCornerRadius"), ViewUtils.dpToPx(context, 4.0f));
            showProgress = arr.getBoolean(ResourceManager.getStyleableFieldId(context, "com.quaviro.sdk", "BingoProgressButton", "showProcess"), true);
            String text = arr.getString(ResourceManager.getStyleableFieldId(context, "com.quaviro.sdk", "BingoProgressButton", "finishText"));
            // Keep the default finish text when the attribute is not set
            if (null != text) {
                finishText = text;
            }
            progressDrawable.setColor(progressColor);
            progressDrawable.setCornerRadius(radius);
            // Released only after every attribute has been read, since the array can't be used
            // once recycled.
            arr.recycle();
        } else {
            int borderRadius = ViewUtils.dpToPx(context, 4.0f);
            progressDrawable.setColor(defaultColor);
            progressDrawable.setCornerRadius(borderRadius);
        }
    }

    /**
     * Scales to 90% over 300 ms with ease-in-out; expand animates back to full size.
     */
    private void shrink() {
        animate().scaleX(0.9f).scaleY(0.9f).setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator()).start();
    }

    public boolean isFinished() {
        return state == ButtonState.FINISHED;
    }

    public boolean isProcessing() {
        return state == ButtonState.PROCESSING;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Fill width is measured width times progress, truncated: 200 px at 0.375 gives 75 px.
        // Drawn before super.onDraw so the text paints over the fill.
        progressDrawable.setBounds(0, 0, (int) (getMeasuredWidth() * progress), getMeasuredHeight());
        progressDrawable.draw(canvas);
        super.onDraw(canvas);
    }

    /**
     * Acts only from PROCESSING; isRunning stays true, so later setProgress calls still update
     * text.
     */
    public void pause() {
        if (state == ButtonState.PROCESSING) {
            setText("已暂停");
            setState(ButtonState.PAUSED);
            if (null != listener) {
                listener.onPaused();
            }
        }
    }

    /**
     * setState(NORMAL) sets activated to true, so the following setActivated(false) must come
     * after it. Text and the progress fraction are not changed.
     */
    public void reset() {
        setState(ButtonState.NORMAL);
        isRunning = false;
        setActivated(false);
    }

    public void setProgress(double progress) {
        this.progress = progress;
        if (state == ButtonState.FINISHED || !isRunning) {
            return;
        }
        // Exact comparison: only a value of exactly 1.0 completes; 0.9999 stays in the percentage
        // branch.
        if (progress == 1.0) {
            setText(finishText);
            isRunning = false;
            setActivated(false);
            setState(ButtonState.FINISHED);
            if (null != listener) {
                listener.onFinished();
            }
        } else {
            if (showProgress) {
                String tips = "";
                if (state == ButtonState.PROCESSING) {
                    // Example: 0.4567 times 100.00 is 45.670000, rounded half-up to one decimal
                    // gives "45.7 %".
                    tips = BigDecimal.valueOf(progress).multiply(hundredDecimal).setScale(1, RoundingMode.HALF_UP).toPlainString() + " %";
                    setText(tips);
                } else if (state == ButtonState.PAUSED) {
                    tips = "已暂停";
                    setText(tips);
                }
            } else {
                // With percentages off, this fixed text is shown in every state, paused included.
                String tips = "下载中...";
                setText(tips);
            }
        }
        postInvalidate();
    }

    public void setState(@ButtonState int state) {
        this.state = state;
        // Activated is true for every state except FINISHED; reset sets its own value after this
        // call.
        setActivated(state != ButtonState.FINISHED);
        postInvalidate();
    }

    public void setStateChangedListener(StateChangedListener listener) {
        this.listener = listener;
    }

    public void start() {
        isRunning = true;
        setActivated(true);
        // Unlike toggle, this starts whatever the current state is.
        setState(ButtonState.PROCESSING);
        if (null != listener) {
            listener.onStarted();
        }
    }

    public void toggle() {
        // A restart from FINISHED or from not running keeps the old progress fraction, so the
        // earlier fill stays drawn until setProgress is called.
        if (state == ButtonState.FINISHED || !isRunning) {
            setActivated(true);
            isRunning = true;
            setState(ButtonState.PROCESSING);
            if (null != listener) {
                listener.onStarted();
            }
        } else if (state == ButtonState.PROCESSING) {
            setText("已暂停");
            setState(ButtonState.PAUSED);
            if (null != listener) {
                listener.onPaused();
            }
        } else {
            // Reached from PAUSED, or from any other state while running, and resumes with
            // onContinue.
            setState(ButtonState.PROCESSING);
            if (null != listener) {
                listener.onContinue();
            }
        }
    }

    /**
     * Int constants used as a source-only typedef for setState's parameter; the annotation has no
     * runtime effect.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ButtonState {
        int NORMAL = 0;
        int PROCESSING = 1;
        int PAUSED = 2;
        int FINISHED = 3;
    }

    /**
     * Each callback runs on the caller's thread right after the matching state change.
     */
    public interface StateChangedListener {

        void onContinue();

        void onFinished();

        void onPaused();

        void onStarted();
    }
}
