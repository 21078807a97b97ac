/*
 * Callback that takes a blocking flag and returns a boolean result.
 */
package com.solsavo;

public interface BooleanSetting {
	boolean applyFlag(boolean blocking);
}
