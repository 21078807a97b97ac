package com.xk72.common.util;

/**
 * Optional interface for background tasks; the description is appended to the name of the thread running the task.
 */
public interface Describable {
    /**
     * Called on the worker thread each time the task starts, before the task runs.
     */
    String describe();
}
