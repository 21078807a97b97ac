/*
 * Hides the find dialog whenever the owner frame it is registered on gets hidden.
 */
package com.solsavo.gui.find;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class OwnerHideListener extends ComponentAdapter {
	private AdvancedFindDialog dialog;

	OwnerHideListener(AdvancedFindDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void componentHidden(ComponentEvent event) {
		dialog.setVisible(false);
	}
}
