package com.solsavo.gui.utils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

/**
 * Disposes the dialog it was built with on any action, whatever fired it; the event itself is
 * ignored.
 */
final class DisposeDialogListener implements ActionListener {
        private JDialog dialog;

        DisposeDialogListener(JDialog dialog) {
            // Save a reference to the specific dialog instance
            this.dialog = dialog;
        }

        @Override
        public final void actionPerformed(ActionEvent e) {
            // Dispose the specific dialog that created this listener
            dialog.dispose();
        }
    }
