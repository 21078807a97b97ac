/*
 * Key listener that detaches each node selected in the navigator that sent the event, when
 * Backspace or Delete is released.
 */
package com.solsavo.gui.session;

import com.solsavo.gui.navigator.NavigatorBase;
import com.solsavo.model.ModelNode2;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Objects;

final class DeleteKeyHandler extends KeyAdapter {
	DeleteKeyHandler(AbstractSessionFrame frame) {
		Objects.requireNonNull(frame);
	}

	@Override
	public final void keyReleased(KeyEvent e) {
		// backspace or delete detaches the selected nodes
		int code = e.getKeyCode();
		if (code == KeyEvent.VK_BACK_SPACE || code == KeyEvent.VK_DELETE) {
			@SuppressWarnings("unchecked")
			NavigatorBase<ModelNode2> nav = (NavigatorBase<ModelNode2>) NavigatorBase
					.navigatorOf(e.getSource());
			// A null result is skipped, so the key does nothing when there is no selection.
			ModelNode2[] nodes = nav.getSelectedItems();

			if (nodes != null) {
				for (ModelNode2 n : nodes) {
					n.detach();
				}
			}
		}
	}
}
