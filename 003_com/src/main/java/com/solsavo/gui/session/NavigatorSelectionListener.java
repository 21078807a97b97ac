/*
 * Keeps the frame's viewer in step with the selection of the active navigator, and ignores events
 * from any other navigator. A changed selection shows a single node in its own view or several
 * nodes in a summary view. It also marks a single shown node so it won't expire and records the
 * array in the frame. Selection actions are refreshed after every event from the active navigator.
 */
package com.solsavo.gui.session;

import com.solsavo.gui.navigator.NavigatorBase;
import com.solsavo.gui.transaction.ViewChangeFailedException;
import com.solsavo.model.ModelNode2;

import java.util.Arrays;
import java.util.Objects;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

final class NavigatorSelectionListener implements ChangeListener {
	private AbstractSessionFrame frame;

	NavigatorSelectionListener(AbstractSessionFrame frame) {
		this.frame = Objects.requireNonNull(frame);
	}

	@Override
	public final void stateChanged(ChangeEvent e) {
		@SuppressWarnings("unchecked")
		NavigatorBase<ModelNode2> nav = (NavigatorBase<ModelNode2>) NavigatorBase.navigatorOf(e.getSource());
		if (nav != this.frame.activeNavigator()) {
			return;
		}
		@NonNull
		ModelNode2 @Nullable [] selectedNodes = nav.getSelectedItems();
		if (selectedNodes != null) {
			// An array equal to the one already recorded leaves the viewer untouched, so repeated
			// events cost nothing.
			if (this.frame.selectedNodes == null || !Arrays.equals(selectedNodes, this.frame.selectedNodes)) {
				try {
					if (selectedNodes.length == 1) {
						ModelNode2 selectedNode = selectedNodes[0];
						this.frame.viewModelNode(selectedNode);
						selectedNode.setAttribute("RecordingLimitListener.DontExpire", Boolean.TRUE);
					} else {
						this.frame.viewModelNodes(selectedNodes);
					}

					if (this.frame.selectedNodes != null) {
						for (ModelNode2 node : this.frame.selectedNodes) {
							// A node that stays selected on its own keeps the marker that was set
							// just above.
							if (selectedNodes.length == 1 && node == selectedNodes[0]) {
								continue;
							}
							// the previously selected nodes may expire again
							node.removeAttribute("RecordingLimitListener.DontExpire");
						}
					}

					// Recorded only after the view change succeeded. On failure the navigator is
					// reset to the old array and the frame's record stays as it was.
					this.frame.selectedNodes = selectedNodes;
				} catch (ViewChangeFailedException ex) {
					// if the selection change failed, restore the previously selected nodes
					nav.selectItems(this.frame.selectedNodes);
				}
			}
		} else {
			this.frame.clearViewer();
		}
		this.frame.switchSelectionActions();
	}
}
