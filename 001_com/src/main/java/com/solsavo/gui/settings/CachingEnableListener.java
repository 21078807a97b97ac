/*
 * Keeps one component's enabled state in step with a caching panel and a check box: on every
 * change event it enables the component only when the panel is enabled and the box is selected.
 */
package com.solsavo.gui.settings;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class CachingEnableListener implements ChangeListener {
    private Component component;
    private JCheckBox box;
    private ProtobufSettingsPanel.CachingPanel panel;

    CachingEnableListener(ProtobufSettingsPanel.CachingPanel panel, Component component, JCheckBox box) {
        this.panel = panel;
        this.component = component;
        this.box = box;
    }

    @Override
    public final void stateChanged(ChangeEvent ce) {
        component.setEnabled(panel.isEnabled() && box.isSelected());
    }
}
