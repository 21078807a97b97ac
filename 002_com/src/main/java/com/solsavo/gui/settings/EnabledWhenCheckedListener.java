package com.solsavo.gui.settings;

import java.awt.Component;
import java.util.Objects;

import javax.swing.JCheckBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/*
 * A listener that enables a component only while the panel is enabled and
 * the check-box is checked.
 */
final class EnabledWhenCheckedListener implements ChangeListener {
    private Component component;
    private JCheckBox checkBox;
    /*
     * The caching panel that contains the check-box and the component.
     */
    private ProtobufSettingsPanel.CachingPanel panel;

    /**
     * Only the panel is null-checked. The component and the check-box are stored as given.
     */
    EnabledWhenCheckedListener(ProtobufSettingsPanel.CachingPanel panel, Component component, JCheckBox checkBox) {
        this.component = component;
        this.checkBox = checkBox;
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    @Override
    public final void stateChanged(ChangeEvent e) {
        // A disabled panel keeps the component disabled even while the check-box is checked.
        component.setEnabled(panel.isEnabled() && checkBox.isSelected());
    }
}
