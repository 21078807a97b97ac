package com.solsavo.gui.settings;

import javax.swing.JButton;

import org.eclipse.jdt.annotation.NonNull;

/**
 *    Implemented by settings panels that want contextual
 *    Import/Export buttons in the settings dialog.
 */
public interface ImportExportPanel<T>
{
    public void doImport();
    
    public void doExport();
    
    /**
     * Called whenever this panel becomes the current settings panel, so it can rewire both buttons
     * before they are shown.
     */
    public void prepareForImportExportButtons( @NonNull JButton importButton, @NonNull JButton exportButton );
}
