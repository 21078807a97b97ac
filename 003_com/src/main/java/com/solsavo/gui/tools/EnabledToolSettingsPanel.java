/*
 * Base settings panel for a tool configuration that carries an on/off flag: an optional wide text
 * blurb sits above a ToolScopeControl in its single-checkbox mode. Reading the form copies that
 * checkbox into the configuration and then lets the subclass fill in the rest through populate.
 * Applying a configuration sets only the checkbox, so subclasses that show more fields load them
 * elsewhere.
 */
package com.solsavo.gui.tools;

import com.solsavo.gui.settings.AbstractImportExportSettingsPanel;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.tools.spi.lib.EnabledToolConfiguration;

import org.eclipse.jdt.annotation.NonNull;

public abstract class EnabledToolSettingsPanel<T extends EnabledToolConfiguration> extends
        AbstractImportExportSettingsPanel<T> {
    protected final ToolScopeControl pMode;

    private final String blurb;

    public EnabledToolSettingsPanel(String title) {
        // With no blurb, no text area is added and the checkbox panel is the only child this class
        // adds.
        this(title, null);
    }

    public EnabledToolSettingsPanel(String title, String blurb) {
        super(title);

        this.blurb = blurb;
        // mode 1: only the enable checkbox
        pMode = new ToolScopeControl(getTitle(), 1);

        if (this.blurb != null) {
            add(FormUtils.createWideTextArea(this.blurb));
        }

        add(pMode.getPanel());
    }

    @Override
    protected void updateConfiguration(@NonNull T configuration) {
        // The enable flag is written before populate runs, so a subclass sees it already set.
        configuration.setToolEnabled(pMode.isEnabled());
        populate(configuration);
    }

    protected abstract void populate(T configuration);

    @Override
    protected void applyConfiguration(@NonNull T configuration) {
        pMode.setEnabledState(configuration.isToolEnabled());
    }
}
