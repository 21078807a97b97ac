/*
 * Opens a context menu for the nodes held in the owning GeneralTransactionViewer's transactions
 * field. Both press and release are checked because platforms differ on which of the two reports
 * isPopupTrigger. Events that are already consumed are skipped. showPopup consumes each event it
 * handles, so later listeners ignore it.
 */
package com.solsavo.gui.transaction.general;

import com.solsavo.gui.session.popups.HostPopupMenu;
import com.solsavo.gui.session.popups.MultipleNodePopupMenu;
import com.solsavo.gui.session.popups.PathPopupMenu;
import com.solsavo.gui.transaction.popups.TransactionViewerPopupMenu;
import com.solsavo.model.Host2;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.PathNode;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

final class PopupMouseListener extends MouseAdapter {

        private GeneralTransactionViewer owner;

        PopupMouseListener(final GeneralTransactionViewer owner) {
            this.owner = Objects.requireNonNull(owner);
        }

        @Override
        public final void mousePressed(final MouseEvent e) {
            // A listener that ran earlier may already have handled the event, and skipping it
            // avoids a second menu.
            if (e.isConsumed()) {
                return;
            }
            if (e.isPopupTrigger()) {
                showPopup(e);
            }
        }

        @Override
        public final void mouseReleased(final MouseEvent e) {
            if (e.isConsumed()) {
                return;
            }
            if (e.isPopupTrigger()) {
                showPopup(e);
            }
        }

        private void showPopup(final MouseEvent e) {
            // The array is read at click time, so the menu follows the current selection. A null
            // array shows no menu, but the event is still consumed below.
            final @NonNull ModelNode2 @Nullable [] transactions = owner.transactions;
            if (transactions != null) {
                // With a single node, the menu is chosen by the node's runtime type, and a node of
                // any other type gets no menu. Any other length, including zero, goes to
                // MultipleNodePopupMenu.
                if (transactions.length == 1) {
                    @Nullable ModelNode2 node;
                    if ((node = transactions[0]) instanceof TransactionRecord) {
                        // The menu opens at the click point relative to the event source, which
                        // the cast requires to be a Component.
                        new TransactionViewerPopupMenu(((TransactionRecord) node)).show((Component) e.getSource(), e.getX(), e.getY());
                    } else if (node instanceof PathNode) {
                        new PathPopupMenu(((PathNode) node), null, null, null).show((Component) e.getSource(), e.getX(), e.getY());
                    } else if (node instanceof Host2) {
                        new HostPopupMenu(((Host2) node), null, null, null).show((Component) e.getSource(), e.getX(), e.getY());
                    }
                } else {
                    new MultipleNodePopupMenu(transactions, null, null, null).show((Component) e.getSource(), e.getX(), e.getY());
                }
            }
            // Consume the event to prevent anyone else responding
            e.consume();
        }
    }
