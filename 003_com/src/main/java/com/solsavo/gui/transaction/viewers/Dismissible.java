/*
 * Something that can be closed through one call.
 */
package com.solsavo.gui.transaction.viewers;

public interface Dismissible {
	public void dismiss();
}
