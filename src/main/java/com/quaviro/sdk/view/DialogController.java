/*
 * Links a BaseDialog, its Window and the DialogViewHelper that finds views in its content.
 * AlertParams holds everything the builder collects, and apply() transfers it in a fixed order. It
 * picks the content from a View or a layout id, sets it on the dialog and registers the helper. It
 * then fills texts, click listeners and visibility by view id, and finally configures the window's
 * gravity, rounded background, animation and size.
 */
package com.quaviro.sdk.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class DialogController {

    /**
     * 内部完成对 dialog 的配置效果
     */
    private DialogViewHelper helper;
    private BaseDialog dialog;
    private Window window;

    public DialogController(BaseDialog dialog, Window window) {
        this.dialog = dialog;
        this.window = window;
    }

    public BaseDialog getDialog() {
        return dialog;
    }

    /**
     * Null until AlertParams.apply has called setHelper; BaseDialog checks for that before each
     * delegated call.
     */
    public DialogViewHelper getHelper() {
        return helper;
    }

    public Window getWindow() {
        return window;
    }

    public DialogController setHelper(DialogViewHelper helper) {
        this.helper = helper;
        return this;
    }


    public static class AlertParams {
        public Context mContext;
        public int mThemeResId;
        /**
         * 是否可以取消
         */
        public boolean mCancelable = true;
        /**
         * 默认的文本
         */
        public SparseArray<CharSequence> mTextArray = new SparseArray<>();
        /**
         * 默认的可见性
         */
        public SparseIntArray mVisibleArray = new SparseIntArray();

        public SparseArray<View.OnClickListener> mClickArray = new SparseArray<>();
        /**
         * dialog 布局资源id
         */
        public int mViewLayoutResId;
        /**
         * dialog 布局 View
         */
        public View mView;
        // 动画
        public int mAnimation;
        /**
         * Window 的宽和高 单位是 px
         */
        public int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        public int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        public int mGravity = Gravity.CENTER;
        /**
         * 圆角设置
         */
        public int mRoundCorner = 0;
        /**
         * 是否可以点击外部取消
         */
        public boolean cancelOnTouchOutside = false;

        /**
         * 监听
         */
        public DialogInterface.OnCancelListener mOnCancelListener;
        public DialogInterface.OnDismissListener mOnDismissListener;
        public DialogInterface.OnKeyListener mOnKeyListener;

        public AlertParams(Context context, int themeResId) {
            this.mContext = context;
            this.mThemeResId = themeResId;
        }

        public void apply(DialogController controller) {
            DialogViewHelper helper = null;
            // 1.设置 Dialog 布局
            if (mViewLayoutResId != 0) {
                // Inflated with no parent, so the width and height attributes on the layout's root
                // are dropped; the window size set below comes from mWidth and mHeight instead.
                helper = new DialogViewHelper(mContext, mViewLayoutResId);
            }
            // 2.直接设置 View
            if (mView != null) {
                // When both were set, the View replaces the inflated layout, although the
                // Builder's setters keep only one of them.
                helper = new DialogViewHelper();
                helper.setContentView(mView);
            }
            if (helper == null) {
                throw new IllegalArgumentException("请设置布局setContentView()");
            }
            // 3.设置Dialog 的 contentView
            controller.getDialog().setContentView(helper.getContentView());
            // 4.设置是否可以取消, 以及 controller 的辅助类
            controller.getDialog().setCancelable(mCancelable);

            // From here, BaseDialog.getView, setText and setOnClickListener reach the content
            // through this helper.
            controller.setHelper(helper);
            // 5.设置文本
            int textArraySize = mTextArray.size();
            // The content must already be set on the helper because each id is looked up inside
            // it; ids with no matching view are skipped by the helper.
            for (int i = 0; i < textArraySize; i++) {
                helper.setText(mTextArray.keyAt(i), mTextArray.valueAt(i));
            }

            // 6.设置点击
            int clickArraySize = mClickArray.size();
            for (int i = 0; i < clickArraySize; i++) {
                helper.setOnClickListener(mClickArray.keyAt(i), mClickArray.valueAt(i));
            }

            // 7.设置可见性
            int visibleArraySize = mVisibleArray.size();
            for (int i = 0; i < visibleArraySize; i++) {
                helper.setVisibility(mVisibleArray.keyAt(i), mVisibleArray.valueAt(i));
            }

            // 8.配置 Window 的位置、圆角、动画和宽高
            Window window = controller.getWindow();
            // 设置位置
            window.setGravity(mGravity);
            // 设置圆角
            if (mRoundCorner != 0) {
                // A non-zero radius replaces the window background with a GradientDrawable of that
                // radius in px; 0 leaves the theme's background untouched.
                GradientDrawable gd = new GradientDrawable();
                gd.setCornerRadius(mRoundCorner); //圆角
                window.setBackgroundDrawable(gd);
            }
            // 设置动画
            if (mAnimation != 0) {
                window.setWindowAnimations(mAnimation);
            }
            // 设置 Dialog 宽高
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = mWidth;
            params.height = mHeight;
            window.setAttributes(params);
        }
    }
}
