/*
 * Opens a new compose dialog, owned by the main frame, each time the action runs. The dialog calls
 * back into this action's compose with the request the user describes.
 */
package com.solsavo.gui.session.actions;

import com.solsavo.Strings_;
import com.solsavo.gui.CharlesFrame;
import com.solsavo.i18n.BundleUtils;
import com.solsavo.model.Session2;

import java.awt.event.ActionEvent;

public class ComposeNewAction extends AbstractComposeAction {

    public ComposeNewAction(Session2 session) {
        super(BundleUtils.getString(Strings_.ACTION_COMPOSENEW_NAME), session);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        new ComposeDialog(CharlesFrame.getInstance(), this).setVisible(true);
    }

}
