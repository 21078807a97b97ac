/*
 * Responds to selection changes in the frame's active navigator and ignores changes from any other
 * navigator. A single selected node is shown and marked "RecordingLimitListener.DontExpire";
 * several nodes are shown together. Previously selected nodes lose that mark unless they are the
 * new single selection, and the new array then becomes the frame's selection. A null selection
 * clears the viewer. If the viewer refuses the change, the navigator's selection is set back.
 */
package com.solsavo.gui.session;

import com.solsavo.gui.navigator.NavigatorBase;
import com.solsavo.gui.transaction.ViewChangeFailedException;
import com.solsavo.model.ModelNode2;

import java.util.Arrays;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

final class NavigatorChangeListener implements ChangeListener {
	private AbstractSessionFrame frame;
	
	NavigatorChangeListener(AbstractSessionFrame frame) {
		this.frame = frame;
	}
	
	@Override
	public final void stateChanged(ChangeEvent e) {
		NavigatorBase navigator;
		if ((navigator = NavigatorBase.navigatorOf(e.getSource())) == this.frame.activeNavigator()) {
			@NonNull ModelNode2 @Nullable [] nodes;
			if ((nodes = (ModelNode2[]) navigator.getSelectedItems()) != null) {
				// An identical array of nodes causes no viewer update and no change to the marks.
				if (this.frame.selectedNodes == null || !Arrays.equals(nodes, this.frame.selectedNodes)) {
					try {
						if (nodes.length == 1) {
							ModelNode2 selectedNode = nodes[0];
							this.frame.viewModelNode(selectedNode);
							selectedNode.setProperty("RecordingLimitListener.DontExpire", Boolean.TRUE);
						} else {
							this.frame.viewModelNodes(nodes);
						}
						if (this.frame.selectedNodes != null) {
							for (ModelNode2 previousSelection : this.frame.selectedNodes) {
								if (nodes.length != 1 || previousSelection != nodes[0]) {
									previousSelection.removeProperty("RecordingLimitListener.DontExpire");
								}
							}
						}
						this.frame.selectedNodes = nodes;
					} catch (ViewChangeFailedException ex) {
						// selectedNodes still holds the old selection here, because the assignment
						// after the view calls was skipped.
						navigator.selectItems(this.frame.selectedNodes);
					}
				}
			} else {
				this.frame.clearViewer();
			}
			this.frame.switchSelectionActions();
		}
	}
}
