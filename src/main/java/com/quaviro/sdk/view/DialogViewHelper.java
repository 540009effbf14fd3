/*
 * Holds a dialog's content view, either inflated from a layout id or supplied later through
 * setContentView, and finds child views by id. getView caches each lookup as a weak reference and
 * repeats findViewById when the entry is missing or has been collected. setOnClickListener and
 * setVisibility search the content directly. The content view must be set before any lookup,
 * otherwise findViewById is called on null.
 */
package com.quaviro.sdk.view;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class DialogViewHelper {

    /**
     * 布局
     */
    private View mContentView = null;

    /**
     * 防止 OOM（弱引用）
     */
    private SparseArray<WeakReference<View>> mViews;

    public DialogViewHelper() {
        this.mViews = new SparseArray<>();
    }

    /**
     * 根据布局 id 创建
     */
    public DialogViewHelper(Context context, int layId) {
        this();
        this.mContentView = View.inflate(context, layId, null);
    }

    /**
     * 获取 contentView
     */
    public View getContentView() {
        return mContentView;
    }

    /**
     * 根据 id 获取控件
     */
    public <T extends View> T getView(int viewId) {
        WeakReference<View> viewWeakReference = mViews.get(viewId);
        View view = null;
        if (viewWeakReference != null) {
            // 1.从缓存中取 View
            view = viewWeakReference.get();
        }
        if (view == null) {
            // 2.从布局中取View
            view = mContentView.findViewById(viewId);
            // 3.添加到缓存
            mViews.put(viewId, new WeakReference<View>(view));
        }
        return (T) view;
    }

    /**
     * 设置布局 View
     */
    public void setContentView(View view) {
        this.mContentView = view;
    }

    /**
     * 设置点击事件
     */
    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = mContentView.findViewById(viewId);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    /**
     * 设置文本
     */
    public void setText(int viewId, CharSequence text) {
        // The generic cast happens at this assignment, so an id whose view is not a TextView
        // throws ClassCastException.
        TextView view = getView(viewId);
        if (view != null) {
            view.setText(text);
        }
    }

    /**
     * 设置可见性
     */
    public void setVisibility(int viewId, int visibility) {
        View view = mContentView.findViewById(viewId);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }
}
