/*
 * Lets a viewer register a Dismissible and later unregister it.
 */
package com.solsavo.gui.transaction.viewers;

public interface ViewerCallback {
	public void register(Dismissible dismissible);
	public void unregister();
}
