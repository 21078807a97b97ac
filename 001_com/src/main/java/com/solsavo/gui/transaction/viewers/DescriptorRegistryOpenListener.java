/*
 * Opens the descriptor registry settings in a modal dialog when the registry button of a
 * ProtobufTypePanel is pressed. A WindowClosedAdapter built from this listener is attached to the
 * dialog before it is shown.
 */
package com.solsavo.gui.transaction.viewers;

import com.solsavo.gui.settings.ProtobufSettingsPanel;
import com.solsavo.gui.settings.SettingsDialog;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

final class DescriptorRegistryOpenListener implements ActionListener {

    final ProtobufTypePanel owner;

    DescriptorRegistryOpenListener(ProtobufTypePanel owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        // The owner is the Dialog that encloses the registry button; getAncestorOfClass gives null
        // when the button sits in no dialog.
        SettingsDialog dialog = new SettingsDialog((Dialog) SwingUtilities.getAncestorOfClass(Dialog.class, this.owner.openRegistryButton),
            "Descriptor Registry", new ProtobufSettingsPanel().getRegistryPanels());
        dialog.setModal(true);
        dialog.addWindowListener(new WindowClosedAdapter(this));
        // Because the dialog is modal, this call blocks until the user closes it.
        dialog.setVisible(true);
    }
}
