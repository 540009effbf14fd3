/*
 * A subclass's execute runs when start is called. The subclass calls complete when its work ends,
 * which marks the step done and starts the step linked by setNext, if one is set.
 */
package app.task;

/**
 * 步骤基类
 */
public abstract class BaseStep implements Step {
    private boolean completed;
    private Step next;

    public BaseStep() {
        completed = false;
    }

    public Step setNext(Step next) {
        this.next = next;
        return this;
    }

    //标记完成并启动下一步
    public void complete() {
        completed = true;
        if (next != null) {
            next.start();
        }
    }

    public boolean isCompleted() {
        return completed;
    }

    @Override
    public void start() {
        execute();
    }

}
