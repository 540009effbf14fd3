/*
 * Dialog assembled through its Builder. The Builder collects content, texts, click listeners,
 * visibility, size, corners and animation into DialogController.AlertParams. create() builds the
 * dialog, records the owning Activity and applies those parameters, which installs a
 * DialogViewHelper on the dialog's controller; afterwards getView, setText and setOnClickListener
 * reach the content through that helper. show() displays nothing unless the owning Activity is
 * alive, and it keeps the window unfocusable while it appears so the dialog can be made immersive.
 */
package com.quaviro.sdk.view;

import static android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.quaviro.sdk.inner.util.LogUtil;
import com.quaviro.sdk.inner.util.ViewUtils;

public class BaseDialog extends Dialog {

    /**
     * Owning Activity. Only Builder.create() sets it, so a dialog made with the public
     * constructors keeps it null and show() returns without displaying.
     */
    private Activity activity;

    private DialogController controller;

    public BaseDialog(Context context) {
        this(context, 0);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        initData(context);
    }

    private void initData(Context context) {
        this.controller = new DialogController(BaseDialog.this, getWindow());
    }

    private void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void dismiss() {
        // A dismiss on a dialog that is not showing does nothing, so callers may dismiss without
        // checking first.
        if (isShowing()){
            super.dismiss();
        }
    }

    public Activity getActivity(){
        return activity;
    }

    public <T extends View> T getView(int viewId){
        // The helper exists only after AlertParams.apply has run, so these accessors log and give
        // up on dialogs that were not built through the Builder.
        DialogViewHelper helper = controller.getHelper();
        if (helper == null){
            Log.e("bingo","DialogViewHelper is null,failed to get view, view id " + viewId );
            return null;
        }
        return helper.getView(viewId);
    }

    public void setOnClickListener(int viewId, View.OnClickListener listener){
        DialogViewHelper helper = controller.getHelper();
        if (helper == null){
            Log.e("bingo","DialogViewHelper is null,ignore setListener view id " + viewId + "listener: "+listener );
            return;
        }
        helper.setOnClickListener(viewId,listener);
    }

    public void setText(int viewId, CharSequence text){
        DialogViewHelper helper = controller.getHelper();
        if (helper == null){
            Log.e("bingo","DialogViewHelper is null,ignore setText, view id " + viewId + "text: "+text );
            return;
        }
        helper.setText(viewId,text);
    }

    @Override
    public void show() {
        //添加沉浸式Flag
        // 步骤一：设置Window不可获取焦点，这样dialog就不会获取输入法焦点
        // 步骤二：将dialog设置为沉浸式
        // 步骤三：将Window的Flag设置可获取焦点
        if (this.activity == null || this.activity.isFinishing() || this.activity.isDestroyed()){
            Log.i("Bingo_sdk","illegal activity state,ignore show dialog");
            return;
        }
        Window window = getWindow();
        LogUtil.e("window: "+window);
        if (window != null){
            window.setFlags(FLAG_NOT_FOCUSABLE, FLAG_NOT_FOCUSABLE);
        }
        // The window must already be unfocusable when super.show() adds it. The flag is cleared
        // only after the immersive flags are set on the decor view, so the dialog can then take
        // input.
        super.show();
        if (window != null){
            ViewUtils.setImmersiveFlags(window.getDecorView());
            window.clearFlags(FLAG_NOT_FOCUSABLE);
        }
    }

    /**
     * BaseDialog建造者类
     * 提供改变相关内容方法
     *  - 文本
     *  - 圆角
     *  - 宽高
     *  - 动画等
     * @see DialogController
     */
    public static class Builder {

        /**
         * 根据 P 配置好 dialog
         * */
        private Activity activity;
        private final DialogController.AlertParams p;

        /**
         * The same Activity serves as the dialog's Context and as the owner that show() checks;
         * theme 0 lets Dialog use its default dialog theme.
         */
        public Builder(Activity context) {
            this(context, 0);
        }

        public Builder(Activity context, int themeResId) {
            this.activity = context;
            p = new DialogController.AlertParams(context, themeResId);
        }

        public BaseDialog.Builder addAnimation(int animate) {
            p.mAnimation = animate;
            return this;
        }

        public BaseDialog.Builder addDefaultAnimation() {
            return this;
        }

        public BaseDialog create() {
            BaseDialog dialog = new BaseDialog(p.mContext, p.mThemeResId);
            dialog.setActivity(this.activity);
            // 绑定 属性到 Dialog
            p.apply(dialog.controller);
            // apply throws IllegalArgumentException when neither a layout id nor a View was given,
            // so create() fails before these settings are made. Cancelable is also set inside
            // apply, and this line sets it again to the same value.
            dialog.setCancelable(p.mCancelable);
            dialog.setCanceledOnTouchOutside(p.cancelOnTouchOutside);
            dialog.setOnCancelListener(p.mOnCancelListener);
            dialog.setOnDismissListener(p.mOnDismissListener);
            // The key listener is installed only when one was supplied, whereas the cancel and
            // dismiss listeners are set even when null.
            if (p.mOnKeyListener != null) {
                dialog.setOnKeyListener(p.mOnKeyListener);
            }
            return dialog;
        }

        public BaseDialog.Builder fullWidth() {
            p.mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
            return this;
        }

        public BaseDialog.Builder setCancelable(boolean cancelable) {
            p.mCancelable = cancelable;
            return this;
        }

        /**
         * The two setContentView overloads clear each other, so the last call decides whether a
         * View or a layout id is used.
         */
        public BaseDialog.Builder setContentView(View view) {
            p.mView = view;
            p.mViewLayoutResId = 0;
            return this;
        }

        public BaseDialog.Builder setContentView(int layoutId) {
            p.mView = null;
            p.mViewLayoutResId = layoutId;
            return this;
        }


        public BaseDialog.Builder setHeight(int height) {
            p.mHeight = height;
            return this;
        }

        public BaseDialog.Builder setOnClickListener(int viewId, View.OnClickListener listener) {
            // Listeners are keyed by view id, so a second call for the same id replaces the first;
            // setText and setVisibility behave the same way.
            p.mClickArray.put(viewId, listener);
            return this;
        }

        public BaseDialog.Builder setRoundCorner(int roundCorner) {
            p.mRoundCorner = roundCorner;
            return this;
        }

        public BaseDialog.Builder setText(int viewId, CharSequence text) {
            p.mTextArray.put(viewId, text);
            return this;
        }

        public BaseDialog.Builder setVisibility(int viewId, int visibility) {
            p.mVisibleArray.put(viewId, visibility);
            return this;
        }

        /**
         * 设置宽度
         */
        public BaseDialog.Builder setWidth(int width) {
            p.mWidth = width;
            return this;
        }

        /**
         * 设置宽高
         */
        public BaseDialog.Builder setWidthAndHeight(int width, int height) {
            p.mWidth = width;
            p.mHeight = height;
            return this;
        }

        /**
         * The dialog is returned even when show() skipped displaying it because the Activity was
         * finishing or destroyed.
         */
        public BaseDialog show() {
            final BaseDialog dialog = create();
            dialog.show();
            return dialog;
        }

    }


}
