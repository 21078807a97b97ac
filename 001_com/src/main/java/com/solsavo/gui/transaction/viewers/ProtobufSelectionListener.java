/*
 * Shows or hides the Protobuf type fields of a ViewerConfigPanel when the PROTOBUF entry of its
 * content type combo is selected or deselected. It then repacks the enclosing dialog so the
 * dialog's size fits the changed content.
 */
package com.solsavo.gui.transaction.viewers;

import java.awt.Dialog;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.SwingUtilities;

final class ProtobufSelectionListener implements ItemListener {

    private ViewerConfigPanel selector;

    ProtobufSelectionListener(ViewerConfigPanel selector) {
        this.selector = selector;
    }

    @Override
    public final void itemStateChanged(ItemEvent event) {
        // Items of other content types are ignored. Switching away from PROTOBUF still reaches
        // this code as a DESELECTED event for the PROTOBUF item.
        if (event.getItem() != null && event.getItem().equals(TransactionViewer.ViewerContentType.PROTOBUF)) {
            boolean groupVisible = event.getStateChange() == ItemEvent.SELECTED;
            // The listener acts only when the visibility actually changes, so a repeated event
            // does not trigger another repack.
            if (this.selector.fields.isTypeVisible() != groupVisible) {
                this.selector.fields.setContentVisible(groupVisible);
                Dialog dialog;
                // Without a dialog ancestor there is nothing to pack.
                if ((dialog = (Dialog) SwingUtilities.getAncestorOfClass(Dialog.class, this.selector.contentTypeCombo)) != null) {
                    dialog.pack();
                }
            }
        }
    }
}
