/*
 * Loads the protocol row selected in an external proxy settings table into the panel's form, then
 * refreshes the form.
 */
package com.solsavo.gui.settings;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class ProtocolTableSelectionListener implements ListSelectionListener
{
    private ExternalProxySettingsPanel panel;

    ProtocolTableSelectionListener( final ExternalProxySettingsPanel panel )
    {
        this.panel = panel;
    }

    @Override
    public final void valueChanged( final ListSelectionEvent event )
    {
        // Skips events during a drag so the form is reloaded once, after the selection settles.
        if ( ! event.getValueIsAdjusting() )
        {
            final int selectedRow = panel.protocolsTable.getSelectedRow();
            // -1 means the selection was cleared; the form then keeps its last contents.
            if ( selectedRow != -1 )
            {
                panel.showConfig( selectedRow );
                panel.updateForm();
            }
        }
    }
}
