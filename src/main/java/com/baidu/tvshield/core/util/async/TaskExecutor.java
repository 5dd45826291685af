package com.baidu.tvshield.core.util.async;

import com.baidu.tvshield.executor.NamedThreadFactory;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs PriorityTasks on background threads, higher priority first.
 */
public class TaskExecutor {
    private static TaskExecutor instance = null;
    private ThreadPoolExecutor pool;

    private TaskExecutor() {
    }

    public static synchronized TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    /**
     * Makes the worker threads ready; a later call keeps the running pool.
     */
    public synchronized void start() {
        if (pool == null || pool.isShutdown()) {
            pool = new ThreadPoolExecutor(2, 2, 60L, TimeUnit.SECONDS,
                    new PriorityBlockingQueue<Runnable>(), new NamedThreadFactory());
            pool.allowCoreThreadTimeOut(true);
        }
    }

    public void execute(PriorityTask task) {
        submit(task);
    }

    /**
     * Tasks go to the queue as they are (the pool's own submit would wrap them in a FutureTask,
     * which the priority queue cannot order).
     */
    public synchronized void submit(PriorityTask task) {
        start();
        pool.execute(task);
    }
}
