/*
 * Shows a context popup menu over a transaction panel, choosing the menu from the panel's current
 * entries when the platform's popup gesture arrives. A single transaction record, path node or
 * host gets its own menu; any other count of entries gets the multi-node menu. Each handled event
 * is consumed.
 */
package com.solsavo.gui.transaction.general;

import com.solsavo.gui.session.popups.HostPopupMenu;
import com.solsavo.gui.session.popups.MultipleNodePopupMenu;
import com.solsavo.gui.session.popups.PathPopupMenu;
import com.solsavo.gui.transaction.popups.TransactionViewerPopupMenu;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.PathNode;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.Host2;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

final class ContextMenuListener extends MouseAdapter {

	private AbstractTransactionPanel panel;

	ContextMenuListener(AbstractTransactionPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void mousePressed(MouseEvent evt) {
		// Skips events that something else already consumed, including ones this listener consumed
		// in showPopup.
		if (evt.isConsumed())
			return;

		// AWT platforms differ on whether press or release is the popup trigger, so both handlers
		// check it.
		if (evt.isPopupTrigger()) {
			showPopup(evt);
		}
	}

	@Override
	public final void mouseReleased(MouseEvent evt) {
		if (evt.isConsumed())
			return;	
	
		if (evt.isPopupTrigger()) {
			showPopup(evt);
		}
	}
	
	private void showPopup(MouseEvent evt) {
		// Entries are read from the panel each time a menu opens, so the menu follows the panel's
		// state at that moment.
		@NonNull ModelNode2 @Nullable [] entries = this.panel.entries;
		if (entries != null) {
			// With one entry the menu follows its runtime type; a node of any other type shows no
			// menu.
			if (entries.length == 1) {
				final ModelNode2 theNode = entries[0];
				if (theNode instanceof TransactionRecord) {
					new TransactionViewerPopupMenu((TransactionRecord) theNode).show((Component) evt.getSource(), evt
							.getX(), evt.getY());
				}
				else if (theNode instanceof PathNode) {
					new PathPopupMenu((PathNode) theNode, null, null, null)
							.show((Component) evt.getSource(), evt.getX(), evt.getY());
				}
				else if (theNode instanceof Host2) {
					new HostPopupMenu((Host2) theNode, null, null, null)
							.show((Component) evt.getSource(), evt.getX(), evt.getY());
				}
			}
			else {
				// Also reached for an empty array, which then gets the multi-node menu.
				new MultipleNodePopupMenu(entries, null, null, null)
						.show((Component) evt.getSource(), evt.getX(), evt.getY());
			}
		}
		// Consumed even when entries are null or no menu opened, so the isConsumed checks stop
		// further handling.
		evt.consume();
	}

}
