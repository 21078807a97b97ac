/*
 * Callback that HighlightManager calls on each registered listener after its category
 * configuration is replaced.
 */
package com.solsavo.gui.session;

public interface Refreshable {
	public void refresh();
}
