/*
 * A process-wide singleton that shows BaseDialog instances one after another. Each enqueue wraps
 * the dialog in a DialogController, links every queued action to its successor through setNext,
 * and starts only the head; later dialogs are reached through those successor links. Finished
 * actions are pruned on the next enqueue, and the started flag records whether the current chain
 * is already running, so a new enqueue only extends it. cancelAll unlinks and cancels every action
 * and empties the queue.
 */
package com.quaviro.sdk.inner.util;

import android.text.TextUtils;

import com.quaviro.sdk.impl.DialogController;
import com.quaviro.sdk.interf.AbsAction;
import com.quaviro.sdk.interf.Action;
import com.quaviro.sdk.view.BaseDialog;

import java.util.Iterator;
import java.util.LinkedList;

public class DialogQueue {
    private static volatile DialogQueue instance;
    /**
     * True once the head of the current chain has been started. It is cleared when pruning empties
     * the queue or when cancelAll runs, so the next enqueue starts a fresh chain.
     */
    private boolean started = false;
    private final LinkedList<Action> dialogQueue;

    public void enqueue(String key, BaseDialog dialog) {
        if (dialog == null) {
            throw new NullPointerException("dialog为空");
        }
        // Pruning runs before the duplicate check, so a key whose earlier dialog has finished can
        // be queued again.
        removeFinished();
        var action = new DialogController(key, dialog);
        // A null or empty key is never treated as a duplicate. Otherwise duplicates are found with
        // contains, so a match depends on how DialogController defines equals.
        if (TextUtils.isEmpty(key) || !dialogQueue.contains(action)) {
            dialogQueue.add(action);
        } else {
            LogUtil.i("列表已经包含弹窗: " + key);
        }
        showNext();
    }

    public void cancelAll() {
        LogUtil.i("取消所有弹窗");
        if (dialogQueue.isEmpty()) {
            return;
        }

        // The head may be done already while a later dialog shows, so every queued dialog is
        // cancelled. Unlinking first leaves each with no successor to hand over to.
        for (Action action : dialogQueue) {
            ((AbsAction) action).setNext(null);
            action.cancel();
        }
        dialogQueue.clear();
        started = false;
    }

    private DialogQueue() {
        dialogQueue = new LinkedList<>();
    }


    private void removeFinished() {
        Iterator<Action> iterator = dialogQueue.iterator();
        while (iterator.hasNext()) {
            Action action = iterator.next();
            if (((AbsAction) action).isDone()) {
                iterator.remove();
            }
        }
        if (dialogQueue.isEmpty()) {
            started = false;
        }
    }

    /**
     * Double-checked locking: the volatile field makes the fully constructed instance visible to
     * threads that skip the lock.
     */
    public static DialogQueue getInstance() {
        if (instance == null) {
            synchronized (DialogQueue.class) {
                if (instance == null) {
                    instance = new DialogQueue();
                }
            }
        }
        return instance;
    }

    private void showNext() {
        // Links are rebuilt over the whole list on every call. The newly added tail thus gets a
        // predecessor pointing at it, and the last action gets null.
        for (int i = 0; i < dialogQueue.size(); i++) {
            int index = i + 1;
            AbsAction action = (AbsAction) dialogQueue.get(i);
            Action next = (index < dialogQueue.size()) ? dialogQueue.get(index) : null;
            action.setNext(next);
        }

        // While started is true the running chain is left alone; the new tail is reached through
        // its predecessor's link rather than started here.
        if (!dialogQueue.isEmpty() && !started) {
            dialogQueue.get(0).start();
            started = true;
        }
    }

}
