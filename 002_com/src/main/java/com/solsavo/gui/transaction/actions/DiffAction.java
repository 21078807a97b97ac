/*
 * Opens a comparison view for the selected nodes. It climbs from the first node to its enclosing
 * Session2, asks the shared CharlesFrame for that session's frame, and shows a new DiffPanel
 * holding every node as the frame's current view.
 */
package com.solsavo.gui.transaction.actions;

import com.solsavo.gui.CharlesFrame;
import com.solsavo.gui.session.AbstractSessionFrame;
import com.solsavo.gui.transaction.diff.DiffPanel;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.Session2;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.eclipse.jdt.annotation.NonNull;

public class DiffAction extends AbstractAction {
	private final @NonNull ModelNode2 @NonNull [] nodes;

	public DiffAction(final @NonNull ModelNode2 @NonNull [] nodes) {
		super("Compare");
		this.nodes = nodes;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		final CharlesFrame frame = CharlesFrame.getInstance();
		// Only the first node picks the session frame. If no frame is found for it, nothing is
		// shown.
		ModelNode2 m = nodes[0];
		while (m != null) {
			if (m instanceof Session2) {
				break;
			}
			m = m.getParent();
		}
		final AbstractSessionFrame sessionFrame = frame.findSessionFrame((Session2) m);
		if (sessionFrame != null) {
			final DiffPanel diffPanel = new DiffPanel(sessionFrame);
			diffPanel.setNodes(this.nodes);
			sessionFrame.setCurrentViewPanel(diffPanel);
		}
	}
}
