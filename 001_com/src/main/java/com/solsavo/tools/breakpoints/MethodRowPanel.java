/*
 * A location editor row that adds a "Method:" label and the form panel's method field to the panel
 * the superclass passes to customizePanel.
 */
package com.solsavo.tools.breakpoints;

import com.solsavo.gui.helper.LocationEditorPanel;

import javax.swing.JLabel;
import javax.swing.JPanel;

final class MethodRowPanel extends LocationEditorPanel
{
    private MySettingsPanel settingsPanel;
    private BreakpointFormPanel formPanel;

    MethodRowPanel(BreakpointFormPanel aFormPanel, MySettingsPanel aSettingsPanel)
    {
        // assigned before the super constructor, which calls customizePanel
        this.formPanel = aFormPanel;
        this.settingsPanel = aSettingsPanel;
        super();
    }

    @Override
    protected final void customizePanel(JPanel viewPanel)
    {
        viewPanel.add(new JLabel("Method:"));
        // In MigLayout, "grow 0" keeps the field at its preferred size instead of stretching it.
        viewPanel.add(this.formPanel.method, "grow 0");
    }
}
