/*
 * Keeps a dependent component usable only while both the caching panel and a check box allow it,
 * recomputing the component's enabled state whenever a watched control reports a change.
 */
package com.solsavo.gui.settings;

import java.awt.Component;
import java.util.Objects;

import javax.swing.JCheckBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class CachingEnableChangeListener implements ChangeListener {
    private Component target;
    private JCheckBox checkBox;
    private ProtobufSettingsPanel$CachingPanel panel;

    CachingEnableChangeListener(ProtobufSettingsPanel$CachingPanel cachingPanel, Component c, JCheckBox checkBox) {
        this.target = c;
        this.checkBox = checkBox;
        Objects.requireNonNull(cachingPanel);
        this.panel = cachingPanel;
    }

    @Override
    public final void stateChanged(ChangeEvent event) {
        // Both conditions are read fresh on each event, so a disabled panel turns the target off
        // even while the box stays ticked.
        this.target.setEnabled(this.panel.isEnabled() && this.checkBox.isSelected());
    }
}
