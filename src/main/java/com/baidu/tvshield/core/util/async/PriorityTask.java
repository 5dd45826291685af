package com.baidu.tvshield.core.util.async;

/**
 * A task of the x6 TaskExecutor: the work goes in execute().
 */
public abstract class PriorityTask extends com.baidu.tvshield.executor.PriorityTask {

    public PriorityTask() {
        super();
    }

    public PriorityTask(int priority) {
        super(priority);
    }

    @Override
    public void doRun() {
        execute();
    }

    public abstract void execute();
}
