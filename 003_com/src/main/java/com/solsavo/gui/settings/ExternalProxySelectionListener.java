/*
 * Synchronises the external proxy form with the protocols table: once a selection settles on a
 * row, the panel selects that protocol and then refreshes the form, in that order, so the form
 * shows the new protocol.
 */
package com.solsavo.gui.settings;

import java.util.Objects;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class ExternalProxySelectionListener implements ListSelectionListener {
    private ExternalProxySettingsPanel panel;

    ExternalProxySelectionListener(ExternalProxySettingsPanel panel) {
        Objects.requireNonNull(panel);
        this.panel = panel;
    }


    @Override
    public final void valueChanged(ListSelectionEvent e) {
        if (!e.getValueIsAdjusting()) {
            int selectedRow;
            // getSelectedRow returns -1 when the selection is cleared, and in that case the form
            // keeps its previous contents.
            if ((selectedRow = this.panel.protocolsTable.getSelectedRow()) != -1) {
                this.panel.selectProtocol(selectedRow);
                this.panel.updateForm();
            }
        }

    }
}
