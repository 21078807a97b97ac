package com.app.common.util;

/**
 * Provides additional information for this task.
 * <p/>
 * Mostly for debug purposes.
 */
public interface TaskDescriptor {

    /**
     * Appended to the thread name while a Runnable task runs; called on the worker thread.
     */
    String describe();
}
