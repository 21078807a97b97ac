/*
 * Empties the stored prompts list in the tool configuration whenever its action fires, reaching
 * the configuration through the owning prompts panel's context.
 */
package com.solsavo.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ClearPromptsListener implements ActionListener
{
    private PromptsSettingsPanel panel;

    ClearPromptsListener( final PromptsSettingsPanel panel )
    {
        this.panel = panel;
    }

    @Override
    public final void actionPerformed( final ActionEvent event )
    {
        panel.ctx.getConfiguration().getToolConfiguration().getPrompts().clear();
    }
}
