/*
 * For actions from an AbstractSwitchNavigatorAction, toggles the navigator tab when the command is
 * "Sequence" or "Structure", then selects that action's nodes in the frame. Any other command
 * selects without toggling, and events from other sources are ignored.
 */
package com.solsavo.gui.session;

import com.solsavo.gui.transaction.actions.AbstractSwitchNavigatorAction;
import com.solsavo.model.ModelNode2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ViewModeActionListener implements ActionListener {
	private AbstractSessionFrame frame;
	
	ViewModeActionListener(AbstractSessionFrame frame) {
		this.frame = frame;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		if (e.getSource() instanceof AbstractSwitchNavigatorAction) {
			ModelNode2 [] nodes = ((AbstractSwitchNavigatorAction) e.getSource()).getNodes();
			if ("Sequence".equals(e.getActionCommand())) {
				this.frame.toggleNavTab();
			} else if ("Structure".equals(e.getActionCommand())) {
				this.frame.toggleNavTab();
			}
			this.frame.select(nodes);
		}
	}

}
