/*
 * Shows a drop zone while a FloatingView is dragged, and closes the view if it is released over
 * that zone. The first onActionMove of a drag only pops up the zone. Later moves measure the zone
 * once and test whether the floating view's screen rectangle overlaps it, updating the hint text,
 * the opacity and requireCloseFloatingView. onActionUp dismisses the zone, resets the drag state,
 * stores the decision in the session's floating view state and detaches the view when a close was
 * requested.
 */
package com.quaviro.sdk.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quaviro.sdk.inner.session.SessionManager;
import com.quaviro.sdk.inner.util.DeviceUtil;
import com.quaviro.sdk.inner.util.ResourceManager;
import com.quaviro.sdk.inner.util.ViewUtils;
import com.quaviro.sdk.view.interf.CloseActionHandler;

/**
 * @描述 悬浮窗拖动关闭功能的实现类
 */
public class DefaultCloseActionHandler implements CloseActionHandler {

    private boolean isCloseAreaShowing = false;

    private PopupWindow closeWindow;
    private TextView tvClose;

    private final Activity activity;
    private final FloatingView floatingView;
    private int screenWidth;

    private int closeViewWidth;
    private int closeViewHeight;
    private boolean isCloseViewPropertyLoaded = false;
    private final int[] closeViewLocation = new int[2];
    private final int[] floatingViewLocation = new int[2];

    private boolean requireCloseFloatingView = false;

    public DefaultCloseActionHandler(Activity activity, FloatingView floatingView) {
        this.activity = activity;
        this.floatingView = floatingView;
        initData();
    }

    private void initData() {
        screenWidth = DeviceUtil.getScreenWidth(activity);
    }

    private void loadCloseViewProperty(){
        // Without a shown popup there is nothing to measure, and the loaded flag stays false, so a
        // later move tries again.
        if (closeWindow == null){
            return;
        }
        View closeView = closeWindow.getContentView();
        closeViewWidth = closeView.getWidth();
        closeViewHeight = closeView.getHeight();
        // Position and size are read once per drag and cached; the overlap test reuses them on
        // every move.
        closeView.getLocationOnScreen(closeViewLocation);
        isCloseViewPropertyLoaded = true;
    }

    private void showCloseArea() {
        this.isCloseAreaShowing = true;
        View contentView = LayoutInflater.from(activity).inflate(ResourceManager.getLayout(activity, "layout_bingo_floatview_close"), null, false);
        tvClose = contentView.findViewById(ResourceManager.getId(this.activity, "tv_close"));
        tvClose.setText("拖动到此区域关闭悬浮窗");
        // The zone is 80% of the screen width read at construction (864 px on a 1080 px screen)
        // and 200 px high. It is not focusable and sits 48 dp above the bottom of the Activity's
        // window.
        closeWindow = new PopupWindow(contentView, (int) (screenWidth * 0.8), 200, false);
        closeWindow.setTouchable(true);
        closeWindow.setBackgroundDrawable(new ColorDrawable());
        closeWindow.showAtLocation(this.activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, ViewUtils.dpToPx(activity, 48));
    }

    @Override
    public void onActionMove() {
        if (!this.isCloseAreaShowing) {
            showCloseArea();
            // Returning here defers measuring to a later move, after the popup has been shown.
            return;
        }
        if (!isCloseViewPropertyLoaded){
            loadCloseViewProperty();
        }

        floatingView.getLocationOnScreen(floatingViewLocation);
        // Strict comparisons mean edges that only touch do not count: a 60 px wide view at x 100
        // spans to 160, so it overlaps a zone starting at x 150 but not one starting at x 160.
        if (floatingViewLocation[0] + floatingView.getWidth() > closeViewLocation[0]
                && floatingViewLocation[1] + floatingView.getHeight() > closeViewLocation[1]
                && floatingViewLocation[0] < closeViewLocation[0] + closeViewWidth
                && floatingViewLocation[1] < closeViewLocation[1] + closeViewHeight) {
            tvClose.setText(ResourceManager.getString(activity, "bingo_text_release_to_close_floating_window"));
            closeWindow.getContentView().setAlpha(1);
            requireCloseFloatingView = true;
        } else {
            tvClose.setText(ResourceManager.getString(activity, "bingo_text_drag_to_close_floating_window"));
            closeWindow.getContentView().setAlpha(0.7f);
            requireCloseFloatingView = false;
        }
    }

    @Override
    public void onActionUp() {
        // Clearing both flags makes the next drag create a fresh popup and measure it again.
        if (closeWindow != null) {
            closeWindow.dismiss();
            isCloseAreaShowing = false;
            isCloseViewPropertyLoaded = false;
        }
        SessionManager.getInstance().getFloatingViewState().setRequireClose(requireCloseFloatingView);
        if (requireCloseFloatingView){
            floatingView.detachWindow();
        }
    }

}
