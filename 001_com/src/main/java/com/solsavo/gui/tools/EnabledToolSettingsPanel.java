package com.solsavo.gui.tools;

import com.solsavo.gui.settings.AbstractImportExportSettingsPanel;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.tools.spi.lib.EnabledToolConfiguration;

import org.eclipse.jdt.annotation.NonNull;

/**
 * A convenience base class for tool configuration panes that allow a simple 'enable tool'
 * check box to be shown. The check box is bound to the "toolEnabled" property on the configuration. 
 * 
 * @param <T>
 */
public abstract class EnabledToolSettingsPanel<T extends EnabledToolConfiguration> extends AbstractImportExportSettingsPanel<T> {
    
    private final String blurb;
    
    protected final ToolModePanel pMode;
    
    
    /**
     * Basic constructor taking only a title.
     * 
     * @param title
     */
    public EnabledToolSettingsPanel(String title) {
        // A null blurb skips the explanatory text area.
        this(title,null);
        
    }
    
    /**
     * Basic constructor taking a title and blurb to explain what the tool does. 
     * 
     * @param title   the tool title
     * @param blurb   the blurb
     */
    public EnabledToolSettingsPanel(String title, String blurb) {
        super(title);
        
        this.blurb = blurb;

        // mode 1: only the 'enable' check box
        pMode = new ToolModePanel(getTitle(), 1);
        
        if (this.blurb != null) {
            add(FormUtils.createWideTextArea(this.blurb));
        }
        // Added after the blurb, so the mode controls follow the text.
        add(pMode.getPanel());
    }
    
    
    /**
     * Implements the update method, by binding directly the only property we know about.
     * 
     * @param configuration  the configuration to populate
     */
    @Override
    protected void updateConfiguration(@NonNull T configuration) {
        // The enable flag is written before populate, so subclasses see it already set.
        configuration.setToolEnabled(pMode.isToolEnabled());
        
        // Subclasses add their own properties here and may overwrite the enable flag.
        populate(configuration);
    }

    
    /**
     * Invoked by {@link #updateConfiguration(EnabledToolConfiguration)} to allow the subclass to add in extra properties
     * here. 
     * 
     * @param configuration  the tool configuration to update
     */
    protected abstract void populate(T configuration);

    @Override
    protected void applyConfiguration(@NonNull T configuration) {
        // Only the enable flag is restored; subclasses with extra properties override this to
        // apply them.
        pMode.setToolEnabled(configuration.isToolEnabled());
    }
}
