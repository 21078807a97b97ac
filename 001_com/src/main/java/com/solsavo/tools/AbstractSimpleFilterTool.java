/*
 * Simplest location-selecting tool: it stores a SelectedHostsToolConfiguration and shows a
 * standard panel built from the subclass's blurb and help text.
 */
package com.solsavo.tools;

import com.solsavo.config.ConfigInitializer;
import com.solsavo.gui.settings.SettingsPanel;

import org.eclipse.jdt.annotation.NonNull;

public abstract class AbstractSimpleFilterTool extends AbstractLocationSelectingTool {
    public AbstractSimpleFilterTool(String name) {
        super(name);
    }

    @Override
    public boolean hasSettingsPanel() {
        return true;
    }

    protected abstract String getBlurb();

    protected abstract String getHelpText();

    @Override
    public SettingsPanel getSettingsPanel() {
        // A new panel is built on each call, using the blurb returned at that moment.
        return new AbstractSimpleFilterToolSettingsPanel(this, getName(), getBlurb());
    }

    @Override @NonNull
    public Class<? extends ConfigInitializer> getConfigurationClass() {
        return SelectedHostsToolConfiguration.class;
    }
}
