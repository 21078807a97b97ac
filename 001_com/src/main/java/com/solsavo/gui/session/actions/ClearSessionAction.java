/*
 * Asks before clearing a session, then calls the subclass's clear. The question is shown only
 * while the configuration asks for it; otherwise clear runs at once. getTitle names the session in
 * the message.
 */
package com.solsavo.gui.session.actions;

import com.solsavo.CharlesContext;
import com.solsavo.gui.lib.ExtendedJOptionPane;

import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public abstract class ClearSessionAction extends AbstractAction {

    protected abstract void clear();

    protected abstract String getTitle();

    @Override
    public void actionPerformed(ActionEvent e) {
        boolean shouldClear = true;
        if (CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration().isPromptToClearSession()) {
            Object[] options = new Object[]{"Clear", "Cancel"};
            // ClearConfirmCallback receives the dialog's extra choice and can turn this prompt off
            // for later clears.
            int option = ExtendedJOptionPane.showOptionDialog(
                    KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(),
                    "Are you sure that you want to CLEAR all of the transactions from \"" + this.getTitle() + "\"?",
                    "Clear Session",
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.WARNING_MESSAGE,
                    null,
                    options,
                    options[0],
                    new ClearConfirmCallback(this)
            );
            // Index 0 is the Clear option. Cancel, or any other result, leaves the session
            // untouched.
            shouldClear = option == 0;
        }

        if (shouldClear) {
            this.clear();
        }
    }

}
