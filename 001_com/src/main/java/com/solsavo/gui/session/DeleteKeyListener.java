/*
 * When Backspace or Delete is released, removes every node selected in the navigator that the key
 * event came from.
 */
package com.solsavo.gui.session;

import com.solsavo.gui.navigator.NavigatorBase;
import com.solsavo.model.ModelNode2;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class DeleteKeyListener extends KeyAdapter {
	private AbstractSessionFrame frame;
	
	DeleteKeyListener(AbstractSessionFrame frame) {
		this.frame = frame;
	}
	
	@Override
	public final void keyReleased(KeyEvent e) {
		int keycode;
		if ((keycode = e.getKeyCode()) == KeyEvent.VK_BACK_SPACE || keycode == KeyEvent.VK_DELETE) {
			NavigatorBase navigator = NavigatorBase.navigatorOf(e.getSource());
			// The selection is cast to a node array; a null selection means nothing is removed.
			ModelNode2 [] selectedNodes = (ModelNode2[]) navigator.getSelectedItems();
			if (selectedNodes != null) {
				for (ModelNode2 node : selectedNodes) {
					node.remove();
				}
			}
		}
	}
}
