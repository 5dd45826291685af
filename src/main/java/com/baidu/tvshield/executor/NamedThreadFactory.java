/*
 * Creates non-daemon threads named "sec-<pool>-thread-<n>", where the pool number is shared by all
 * factories and counts up once per factory, and n counts up within one factory. Every thread is
 * put in the security manager's thread group when one exists, or else in the creating thread's
 * group, and is given the priority passed to the constructor.
 */
package com.baidu.tvshield.executor;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {

    private static final AtomicInteger poolNumber = new AtomicInteger(1);
    private final AtomicInteger threadNumber = new AtomicInteger(1);
    private ThreadGroup group;
    private String namePrefix;
    private int priority;

    public NamedThreadFactory(int priority) {
        SecurityManager s = System.getSecurityManager();
        this.group = s != null ? s.getThreadGroup()
                : Thread.currentThread().getThreadGroup();
        this.namePrefix = "sec-" + poolNumber.getAndIncrement() + "-thread-";
        this.priority = priority;
    }

    public NamedThreadFactory() {
        this(Thread.NORM_PRIORITY);
    }

    public Thread newThread(Runnable r) {
        Thread t = new Thread(group, r, namePrefix
                + threadNumber.getAndIncrement(), 0);
        if (t.isDaemon())
            t.setDaemon(false);
        if (priority != Thread.NORM_PRIORITY)
            t.setPriority(priority);
        else
            t.setPriority(Thread.NORM_PRIORITY);
        return t;
    }

}
