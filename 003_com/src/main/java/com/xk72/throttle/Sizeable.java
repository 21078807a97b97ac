package com.xk72.throttle;

/** Objects that can tell us how big they are and be stripped down. */
public interface Sizeable
{
	/** Total size of the object to be queued. */
	public int size();

	/** Function with the expectation that the object be smaller. */
	public void clear();
}
