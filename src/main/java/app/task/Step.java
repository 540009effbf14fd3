package app.task;

/**
 * 步骤接口
 */
public interface Step {
    //开始
    void start();
    //执行
    void execute();
}
