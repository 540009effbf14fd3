/*
 * Draws a tappable, draggable circle inside an Activity's window and keeps its position across
 * sessions. attachWindow clamps the shared FloatingViewState position to the screen and adds the
 * view. onTouchEvent tells a tap from a drag by the touch slop; a drag moves the view through
 * moveTo and notifies the close handler. When a drag ends, onDragEnd either detaches the view or
 * writes the new position back to the state and the prefs. unreadMsg recomputes the red dot from
 * the session's float windows and redraws through postInvalidate, which may be called off the main
 * thread.
 */
package com.quaviro.sdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quaviro.sdk.inner.bean.FloatWindow;
import com.quaviro.sdk.inner.session.SessionManager;
import com.quaviro.sdk.inner.util.DeviceUtil;
import com.quaviro.sdk.inner.util.LogUtil;
import com.quaviro.sdk.inner.util.PrefsUtil;
import com.quaviro.sdk.inner.util.ResourceManager;
import com.quaviro.sdk.inner.util.ViewUtils;
import com.quaviro.sdk.view.interf.CloseActionHandler;

import java.util.List;

/**
 * @描述 悬浮球: a circle with a short label, added to the activity's decor view (no overlay
 * permission). Dragging moves it and reports to the CloseActionHandler; a tap without a drag
 * calls the click listener. The position is kept in SessionManager's FloatingViewState and in the
 * prefs "floating_x"/"floating_y".
 */
public class FloatingView extends View {

    /**
     * Used for the prefs editor in onDragEnd and for log text; attachWindow works on its own
     * Activity argument, which need not be this one.
     */
    private final Activity activity;
    /**
     * Side of the square view in pixels (48dp), used for measuring, drawing and clamping; at
     * density 3 it is 48 * 3 + 0.5 truncated to 144.
     */
    private final int size;
    /**
     * Distance in pixels the finger must move from ACTION_DOWN before the gesture counts as a drag
     * instead of a tap.
     */
    private final int touchSlop;
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String label;

    private CloseActionHandler closeActionHandler;
    private boolean hasUnread;

    /**
     * Raw screen position of ACTION_DOWN and the view position at that moment; each move is the
     * down position plus the total finger offset, so clamping in one move does not build up error
     * over later moves.
     */
    private float downRawX;
    private float downRawY;
    private float downViewX;
    private float downViewY;
    /**
     * True from the move that passes the slop until release or cancel; it decides between
     * onDragEnd and performClick.
     */
    private boolean dragging;

    public FloatingView(Activity activity) {
        super(activity);
        this.activity = activity;
        setId(ResourceManager.getId(activity, "bingo_floating_view"));
        size = ViewUtils.dpToPx(activity, 48);
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        label = ResourceManager.getStringContent(activity, "bingo_text_floating_ball");
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(ViewUtils.dpToPx(activity, 13));
        dotPaint.setColor(Color.parseColor("#F44336"));
    }

    public void setCloseActionHandler(CloseActionHandler closeActionHandler) {
        this.closeActionHandler = closeActionHandler;
    }

    /**
     * Adds the view to the activity's decor view at the stored position, kept inside the screen.
     */
    public void attachWindow(Activity activity) {
        // A view with a parent cannot be added again (addView would throw), so a repeated attach
        // is ignored.
        if (getParent() != null) {
            return;
        }
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        FloatingViewState state = SessionManager.getInstance().getFloatingViewState();
        // Bounds keep the whole circle on screen: with a 1080 px width and a 144 px view, maxX is
        // 936, so a stored x of 1000 becomes 936 and a negative x becomes 0; a screen narrower
        // than the view gives 0.
        int maxX = Math.max(0, DeviceUtil.getScreenWidth(activity) - size);
        int maxY = Math.max(0, DeviceUtil.getScreenHeight(activity) - size);
        setX(Math.max(0, Math.min(state.getX(), maxX)));
        setY(Math.max(0, Math.min(state.getY(), maxY)));
        // Only the size comes from the layout params; the position comes from setX/setY above.
        decorView.addView(this, new FrameLayout.LayoutParams(size, size));
        // Refreshes the dot on each attach, since unread counts may have changed while the view
        // was detached.
        unreadMsg();
        LogUtil.i("attachWindow: " + activity);
    }

    /**
     * Removes the view from its window; a second call does nothing.
     */
    public void detachWindow() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
            LogUtil.i("detachWindow: " + activity);
        }
    }

    /**
     * Shows the red dot while any FloatWindow of the game list has unread messages.
     */
    public void unreadMsg() {
        boolean unread = false;
        // The raw list is cast element by element to FloatWindow; a null list leaves the dot
        // hidden.
        List floatWindows = SessionManager.getInstance().getFloatWindows();
        if (floatWindows != null) {
            for (Object window : floatWindows) {
                if (((FloatWindow) window).getUnreadMsgCount() > 0) {
                    unread = true;
                    break;
                }
            }
        }
        hasUnread = unread;
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is fixed whatever the parent's measure specs ask for.
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = size / 2f;
        // A darker fill while pressed; drags clear the pressed state, so only a finger resting
        // within the slop shows it.
        circlePaint.setColor(Color.parseColor(isPressed() ? "#1565C0" : "#2196F3"));
        canvas.drawCircle(radius, radius, radius, circlePaint);
        // Centres the text vertically: e.g. ascent -30 and descent 8 give a mean of -11, so with
        // radius 72 the baseline is 83.
        float baseline = radius - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(label, radius, baseline, textPaint);
        if (hasUnread) {
            // The dot sits in the top-right corner touching both edges: for size 144 its radius is
            // 18 and its centre (126, 18).
            float dotRadius = size / 8f;
            canvas.drawCircle(size - dotRadius, dotRadius, dotRadius, dotPaint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_DOWN returns true so that the later move and up events of the gesture reach this
        // view.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downViewX = getX();
                downViewY = getY();
                dragging = false;
                setPressed(true);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                // Once the slop is passed the gesture stays a drag and loses its pressed state;
                // e.g. with slop 24, an offset of (15, 20) has length 25 and starts the drag.
                if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                    dragging = true;
                    setPressed(false);
                    invalidate();
                }
                if (dragging) {
                    moveTo(downViewX + dx, downViewY + dy);
                    if (closeActionHandler != null) {
                        closeActionHandler.onActionMove();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                invalidate();
                // A cancelled touch that never dragged does nothing; only a real ACTION_UP counts
                // as a tap.
                if (dragging) {
                    dragging = false;
                    onDragEnd();
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // performClick calls the registered click listener and sends the accessibility
                    // click event.
                    performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void moveTo(float x, float y) {
        View parent = (View) getParent();
        // Clamps to the parent only after it has been laid out; before that the unclamped position
        // is used.
        if (parent != null && parent.getWidth() > 0 && parent.getHeight() > 0) {
            x = Math.max(0, Math.min(x, parent.getWidth() - getWidth()));
            y = Math.max(0, Math.min(y, parent.getHeight() - getHeight()));
        }
        setX(x);
        setY(y);
    }

    /**
     * The handler decides on release whether the view was dropped on the close area; the
     * DefaultCloseActionHandler then detaches it itself, so detachWindow here only covers other
     * handlers. A view kept on screen stores its new position.
     */
    private void onDragEnd() {
        // The close flag is read only after onActionUp has run, so whatever the handler sets on
        // this shared state during release decides between closing and keeping the view.
        FloatingViewState state = SessionManager.getInstance().getFloatingViewState();
        if (closeActionHandler != null) {
            closeActionHandler.onActionUp();
        }
        if (state.isRequireClose()) {
            detachWindow();
            return;
        }
        // The position is truncated to whole pixels; the prefs copy keeps it after the session
        // state is gone.
        int x = (int) getX();
        int y = (int) getY();
        state.setX(x);
        state.setY(y);
        PrefsUtil.getEditor(activity).putInt("floating_x", x).putInt("floating_y", y).apply();
        LogUtil.i("悬浮窗位置: " + x + "," + y);
    }
}
