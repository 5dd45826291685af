/*
 * Base task whose compareTo puts a higher priority ahead of a lower one; run simply delegates to
 * the subclass's doRun.
 */
package com.baidu.tvshield.executor;

import android.annotation.TargetApi;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public abstract class PriorityTask implements PrioritizedRunnable<PriorityTask> {

    private int priority;

    public PriorityTask() {
        this(Thread.NORM_PRIORITY);
    }

    public PriorityTask(int priority) {
        this.priority = priority;
    }

    @Override
    public int compareTo(PriorityTask priorityTask) {
        // The other task's priority minus this one's: this at 8 against other at 5 gives -3, so
        // this task sorts first.
        return priorityTask.priority - priority;
    }

    @Override
    public void run() {
        doRun();
    }

    public abstract void doRun();

}
