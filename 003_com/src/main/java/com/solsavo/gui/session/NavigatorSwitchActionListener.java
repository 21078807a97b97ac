/*
 * Switches the session frame to another navigator view when a switch-navigator action fires, then
 * reselects the nodes that the action carried. Events from any other source are ignored.
 */
package com.solsavo.gui.session;

import com.solsavo.gui.transaction.actions.AbstractSwitchNavigatorAction;
import com.solsavo.model.ModelNode2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

final class NavigatorSwitchActionListener implements ActionListener {
    private AbstractSessionFrame frame;

    /**
     * Constructor for NavigatorSwitchActionListener.
     * @param frame The session frame we want to switch the navigator of.
     */
    NavigatorSwitchActionListener(AbstractSessionFrame frame) {
        super();
        Objects.requireNonNull(frame);
        this.frame = frame;
    }

    /** {@inheritDoc} */
    @Override
    public final void actionPerformed(final ActionEvent event) {
        final ModelNode2[] selection;

        if (event.getSource() instanceof AbstractSwitchNavigatorAction) {
            // The nodes are read before the switch so the same selection can be applied in the new
            // navigator.
            selection = ((AbstractSwitchNavigatorAction)event.getSource()).getNodes();

            if ("Sequence".equals(event.getActionCommand())) {
                frame.switchNavigator();
            } else if ("Structure".equals(event.getActionCommand())) {
                frame.switchNavigator();
            }

            // The selection is applied after the switch, even when the command matches neither
            // name.
            frame.select(selection);
        }
    }
}
