/*
 * Process-wide queue that shows dialogs one after another by wrapping each enqueued dialog in a
 * DialogController and appending it to a list of AbsAction tasks. Every enqueue first drops tasks
 * that report isDone. It then relinks the whole list so each task points to the next through
 * setNext, and starts the head task only when no chain is running.
 */
package account;

import com.quaviro.sdk.view.BaseDialog;

import com.quaviro.sdk.interf.AbsAction;
import com.quaviro.sdk.impl.DialogController;

import java.util.Iterator;
import java.util.LinkedList;

public class DialogQueue {


    /**
     * volatile lets the double-checked lookup in getInstance see a fully built instance without
     * locking on every call.
     */
    private volatile static DialogQueue instance;

    private final LinkedList<AbsAction> tasks = new LinkedList<>();

    /**
     * Set to true when the head task is started, and reset only when removeFinishedTasks finds the
     * list empty. While it is true, new tasks are linked into the chain but not started.
     */
    private boolean running = false;

    private DialogQueue() {
    }

    /**
     * 清除已完成的任务
     */
    private void removeFinishedTasks() {
        Iterator<AbsAction> taskListIterator = tasks.iterator();

        while (taskListIterator.hasNext()) {
            AbsAction task = taskListIterator.next();

            if (task.isDone()) {
                taskListIterator.remove();
            }
        }


        // If any unfinished task remains, running stays true and the next enqueue only links onto
        // the existing chain.
        if (tasks.size() == 0) {
            running = false;
        }

    }

    /**
     * 获取单例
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

    /**
     * 依次串联任务，并在未运行时启动第一个任务
     */
    private void startNextTask() {

        // With [A, B, C] the loop sets A→B, B→C and C→null. Rebuilding every link on each call
        // keeps the chain correct after finished tasks have been removed from the middle.
        for (int i = 0; i < tasks.size(); i++) {
            AbsAction task = null;

            if (i + 1 < tasks.size()) {
                task = tasks.get(i + 1);
            }

            tasks.get(i).setNext(task);
        }

        if (tasks.size() > 0 && !running) {
            tasks.get(0).start();
            running = true;
        }
    }


    public void enqueue(final BaseDialog dialog) {

        if (dialog == null) {
            throw new NullPointerException("dialog为空");
        }

        removeFinishedTasks();

        AbsAction current = new DialogController(null, dialog);

        tasks.add(current);

        startNextTask();
    }


}
