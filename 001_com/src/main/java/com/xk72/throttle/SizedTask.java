/*
 * Lets the executor measure a task's buffer and ask it to release that buffer when pool memory is
 * tight.
 */
package com.xk72.throttle;

public interface SizedTask {
	int getSize();
	void clearBuffer();
}
