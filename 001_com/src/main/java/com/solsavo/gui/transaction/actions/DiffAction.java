/*
 * Shows the selected nodes in a comparison view, inside the session window that owns them.
 */
package com.solsavo.gui.transaction.actions;

import com.solsavo.gui.CharlesFrame;
import com.solsavo.gui.session.AbstractSessionFrame;
import com.solsavo.gui.transaction.diff.TransactionDiffViewFrame;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.Session2;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.eclipse.jdt.annotation.NonNull;

public class DiffAction extends AbstractAction {

	@NonNull private final ModelNode2 @NonNull [] nodes;

	public DiffAction(@NonNull ModelNode2 @NonNull [] nodes) {
		super("Compare");
		this.nodes = nodes;
	}

	public void actionPerformed(ActionEvent e) {
		CharlesFrame cFrame = CharlesFrame.getInstance();
		// find the Session containing the first node
		ModelNode2 node = nodes[0];
		// Climbs parents from the first node until a Session2 is reached, so only the first node
		// decides which session frame is used.
		while (node != null) {
			if (node instanceof Session2) {
				break;
			}
			node = node.getParent();
		}
		// Does nothing when no open frame matches the session. Otherwise the new diff panel takes
		// all nodes as its model and replaces the frame's current view.
		AbstractSessionFrame sessionFrame = cFrame.findSessionFrame((Session2) node);
		if (sessionFrame != null) {
			TransactionDiffViewFrame transactionDiffViewFrame = new TransactionDiffViewFrame(sessionFrame);
			transactionDiffViewFrame.setModel(nodes);
			sessionFrame.setCurrentViewPanel(transactionDiffViewFrame);
		}
	}

}
