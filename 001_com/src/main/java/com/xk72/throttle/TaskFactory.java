/*
 * Supplies new tasks when the executor's free list is empty.
 */
package com.xk72.throttle;

public interface TaskFactory<T extends ThrottleTask<T>> {
	T createTask();
}
