/*
 * Creates a fresh task when the executor's pool is empty.
 */
package com.xk72.throttle;

public interface TaskFactory<T extends LatentTask<T>>
{
	public T createTask();
}
