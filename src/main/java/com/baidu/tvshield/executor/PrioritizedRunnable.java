/*
 * Combines Runnable with Comparable so that queued tasks can be ordered.
 */
package com.baidu.tvshield.executor;

public interface PrioritizedRunnable<T> extends Comparable<T>, Runnable {
}
