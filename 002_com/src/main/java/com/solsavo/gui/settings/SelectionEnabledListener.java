package com.solsavo.gui.settings;

import java.util.Objects;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class SelectionEnabledListener implements ListSelectionListener {
    /*
     * The button whose enabled state follows the table's selection.
     */
    private JButton button;
    /*
     * The table whose selection is watched.
     */
    private JTable table;

    /**
     * The panel is only null-checked and is not kept.
     */
    SelectionEnabledListener(ServerSSLCertificatesSettingsPanel panel, JButton button, JTable table) {
        this.button = button;
        this.table = table;
        Objects.requireNonNull(panel);
    }

    /*
     * When the selected rows in the table change, work out
     * if those rows are ones that can be removed and update
     * the button accordingly.
     */
    @Override
    public final void valueChanged(ListSelectionEvent e) {
        // Events fired while the selection is still changing are skipped, so the button is
        // recomputed once the selection settles.
        if (!e.getValueIsAdjusting()) {
            button.setEnabled(ServerSSLCertificatesSettingsPanel.hasRemovableRows(table));
        }
    }
}
