/*
 * Base for chained actions: start() runs execute(), and a subclass calls doNext() when its work
 * finishes, which marks it done and starts the action set with setNext(), if any.
 */
package com.quaviro.sdk.interf;

import com.quaviro.sdk.inner.util.LogUtil;

public abstract class AbsAction implements Action{
    private Action nextAction;
    private boolean done;

    public AbsAction() {
        done = false;
    }

    public Action setNext(Action action) {
        this.nextAction = action;
        return this;
    }

    /**
     * 只能在完成的时候调用
     */
    public void doNext(){
        LogUtil.i("AbsAction doNext");
        done = true;
        if (nextAction != null){
            nextAction.start();
        }
    }

    public boolean isDone() {
        return done;
    }

    @Override
    public void start() {
        execute();
    }
}
