/*
 * Settings panel for simple filter tools; it edits the tool's SelectedHostsToolConfiguration and
 * adds no options of its own.
 */
package com.solsavo.tools;

import com.solsavo.tools.gui.AbstractSelectedHostsToolSettingsPanel;

import org.eclipse.jdt.annotation.NonNull;

class AbstractSimpleFilterToolSettingsPanel extends AbstractSelectedHostsToolSettingsPanel<SelectedHostsToolConfiguration> {
    final AbstractSimpleFilterTool tool;

    AbstractSimpleFilterToolSettingsPanel(AbstractSimpleFilterTool tool, String name, String blurb) {
        this.tool = tool;
        super(name, blurb);
        init();
    }

    @Override @NonNull
    protected SelectedHostsToolConfiguration getConfiguration() {
        return (SelectedHostsToolConfiguration) tool.getConfiguration();
    }

    @Override @NonNull
    protected SelectedHostsToolConfiguration newConfiguration() {
        // A fresh blank configuration, separate from the tool's own instance.
        return new SelectedHostsToolConfiguration();
    }

    @Override
    protected void afterModePanel() {
        // No options panel.
    }

    @Override
    protected void configurationUpdated() {
        // Applying saved settings calls the tool's update(), which installs, refreshes or removes
        // its filter.
        tool.update();
    }

    @Override
    public String getHelp() {
        return tool.getHelpText();
    }
}
