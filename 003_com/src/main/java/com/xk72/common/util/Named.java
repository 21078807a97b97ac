package com.xk72.common.util;

/**
 * Something with a name to show, such as a task.
 */
public interface Named {
    String getName();
}
