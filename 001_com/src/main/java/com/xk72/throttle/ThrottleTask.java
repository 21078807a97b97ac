/*
 * Base for pooled executor tasks. The executor sets deadline, next and size, and uses next to link
 * both its queue and its free list.
 */
package com.xk72.throttle;

import org.eclipse.jdt.annotation.Nullable;

public abstract class ThrottleTask<T extends ThrottleTask<T>> {
	long deadline = -1;
	@Nullable T next = null;
	int size = 0;
	
	public abstract void execute() throws LatentExecutor.FatalException;
}
