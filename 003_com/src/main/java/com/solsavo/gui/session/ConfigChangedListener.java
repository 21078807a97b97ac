/*
 * Callback that SessionConfiguration fires after a new configuration has been set.
 */
package com.solsavo.gui.session;

public interface ConfigChangedListener {
	void configChanged();
}
