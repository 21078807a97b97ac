/*
 * Wraps a listener so the owning dialog is disposed after it runs. showCustomDialog attaches it to
 * the OK button.
 */
package com.solsavo.gui.utils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

final class DisposingActionListener implements ActionListener {

    private ActionListener delegate;
    private JDialog owner;

    DisposingActionListener(final ActionListener delegate, final JDialog owner) {
        this.delegate = delegate;
        this.owner = owner;
    }

    public final void actionPerformed(final ActionEvent e) {
        // If the delegate throws, dispose is never reached and the dialog stays open.
        delegate.actionPerformed(e);
        owner.dispose();
    }
}
