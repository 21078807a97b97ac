package com.solsavo.gui.settings;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

import javax.swing.SwingUtilities;

final class GistTokenToggleListener implements ItemListener {
    boolean toggle;
    final GistIntegrationSettingsPanel panel;

    GistTokenToggleListener(GistIntegrationSettingsPanel panel) {
        Objects.requireNonNull(panel);
        this.panel = panel;
        this.toggle = true;
    }

    @Override
    public final void itemStateChanged(ItemEvent event) {
        // The enterprise URL field is enabled only while the item is selected.
        this.panel.enterpriseURL.setEnabled(event.getStateChange() == ItemEvent.SELECTED);
        String text;
        // With no token entered, only the URL field's enabled state changes and the toggle is not
        // flipped.
        if ((text = this.panel.token.getText()) != null && !text.isEmpty()) {
            // Alternate between scheduling the follow-up task and skipping the next event
            if (this.toggle) {
                this.toggle = false;
                SwingUtilities.invokeLater(new GistTokenToggleTask(this));
            } else {
                this.toggle = true;
            }
        }

    }
}
