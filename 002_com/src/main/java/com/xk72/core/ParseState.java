/*
 * Saved text buffer and trailing-space flag, pushed and popped as elements nest.
 */
package com.xk72.core;

final class ParseState {
	public StringBuilder buffer;
	public boolean lastWasSpace;

	ParseState(StringBuilder buffer, boolean lastWasSpace) {
		this.buffer = buffer;
		this.lastWasSpace = lastWasSpace;
	}
}
