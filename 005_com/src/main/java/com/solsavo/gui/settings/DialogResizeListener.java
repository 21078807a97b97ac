/*
 * Re-packs the settings dialog whenever the watched component is resized, so the dialog takes its
 * contents' preferred size again.
 */
package com.solsavo.gui.settings;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class DialogResizeListener extends ComponentAdapter
{
    private SettingsDialog dialog;

    DialogResizeListener(SettingsDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void componentResized(ComponentEvent componentEvent)
    {
        dialog.pack();
    }
}
