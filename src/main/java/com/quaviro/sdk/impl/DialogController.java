/*
 * Runs one BaseDialog as an AbsAction step. execute() links the dialog's dismissal to doNext() and
 * shows the dialog only while its activity is alive; cancel() cancels the dialog only if it is
 * showing. Two controllers with the same non-null tag count as equal, so in hashed collections the
 * tag is the identity, not the dialog.
 */
package com.quaviro.sdk.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.quaviro.sdk.interf.AbsAction;
import com.quaviro.sdk.view.BaseDialog;

import java.util.Objects;

/**
 * 弹窗模块控制类，负责其执行与取消
 */
public class DialogController extends AbsAction {
    private BaseDialog dialog;
    private String tag;

    public DialogController(String tag, BaseDialog dialog) {
        if (dialog == null) {
            throw new IllegalArgumentException("dialog不能为空");
        }
        this.dialog = dialog;
        this.tag = tag;
    }

    @Override
    public void execute() {
        // The listener is set before show so that any dismissal of a shown dialog moves on to the
        // next action. If the activity is finishing or destroyed, the dialog is not shown and
        // doNext() is not reached from here.
        dialog.setOnDismissListener(dialog -> {
            doNext();
        });
        Activity activity = dialog.getActivity();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            dialog.show();
        }
    }

    @Override
    public void cancel() {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        // 弹窗tag相同
        DialogController that = (DialogController) o;
        // Two controllers that both have a null tag are never equal unless they are the same
        // object. Their equal hashCodes still agree with this rule, because equal objects must
        // share a hash but unequal ones may too.
        return that.tag != null && this.tag != null && Objects.equals(this.tag, that.tag);
    }

    @Override
    public int hashCode() {
        return Objects.hash(tag);
    }
}
