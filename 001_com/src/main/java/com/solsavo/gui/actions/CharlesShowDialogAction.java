/*
 * Keeps at most one dialog per action instance. The first action event builds the window through
 * createDialog, registers this action as its window listener and shows it; later events show the
 * same window again. Once the window is closing or closed the reference is dropped, so the next
 * event builds a fresh one.
 */
package com.solsavo.gui.actions;

import com.solsavo.Strings_;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.Icon;

/**
 * Shows a dialog, creating it on first use and again after it has been closed.
 */
public abstract class CharlesShowDialogAction extends CharlesAction implements WindowListener {

    /**
     * The dialog currently held, or null when none has been created yet or the last one was
     * closed.
     */
    private Window current;

    public CharlesShowDialogAction() {
    }

    public CharlesShowDialogAction(final Strings_ name) {
        super(name);
    }

    public CharlesShowDialogAction(final Strings_ name, final Icon icon) {
        super(name, icon);
    }

    public CharlesShowDialogAction(final Strings_ name, final Icon icon, final Strings_ description) {
        super(name, icon, description);
    }

    public CharlesShowDialogAction(final Strings_ name, final Strings_ description) {
        super(name, description);
    }

    @Override
    public final void actionPerformed(final ActionEvent e) {
        if (current == null) {
            current = createDialog(e);
            // A null from createDialog cancels quietly; nothing is cached, so the next event tries
            // again.
            if (current == null) {
                return;
            }
            // Added once per window, since this branch runs only when a new window was just
            // created.
            current.addWindowListener(this);
        }
        current.setVisible(true);
    }

    public abstract Window createDialog(final ActionEvent e);

    @Override
    public void windowActivated(final WindowEvent e) {
    }

    @Override
    public void windowClosed(final WindowEvent e) {
        current = null;
    }

    @Override
    public void windowClosing(final WindowEvent e) {
        // Cleared on closing as well, because a dialog that is only hidden never fires
        // windowClosed.
        current = null;
    }

    @Override
    public void windowDeactivated(final WindowEvent e) {
    }

    @Override
    public void windowDeiconified(final WindowEvent e) {
    }

    @Override
    public void windowIconified(final WindowEvent e) {
    }

    @Override
    public void windowOpened(final WindowEvent e) {
    }
}
