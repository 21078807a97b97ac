/*
 * Base for executor tasks; the executor sets deadline, next link and cost for its queue and pool.
 */
package com.xk72.throttle;

import org.eclipse.jdt.annotation.Nullable;

public abstract class LatentTask<T extends LatentTask<T>>
{
	long deadline = -1;
	@Nullable
    T next = null;
	int cost = 0;

	public abstract void execute() throws LatentExecutor.FatalException;
}
