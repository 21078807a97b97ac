/*
 * Keeps the minimise-to-tray option enabled only while show-tray-icon is selected, rechecking the
 * current selection on each change event.
 */
package com.solsavo.gui.settings;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class MinimiseToTrayToggleListener implements ChangeListener
{
    private UISettingsPanel panel;

    MinimiseToTrayToggleListener( final UISettingsPanel panel )
    {
        this.panel = panel;
    }

    @Override
    public final void stateChanged( final ChangeEvent event )
    {
        panel.bMinimiseToTray.setEnabled( panel.bShowTrayIcon.isSelected() );
    }
}
