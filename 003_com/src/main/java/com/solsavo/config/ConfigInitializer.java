/*
 * Callback that is handed a Configuration to set it up.
 */
package com.solsavo.config;

public interface ConfigInitializer {
	void init(Configuration context);
}
