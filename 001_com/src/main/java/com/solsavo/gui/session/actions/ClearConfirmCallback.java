/*
 * Reacts to the choice shown with the clear confirmation. When it is selected, prompting before a
 * clear is switched off in the user interface configuration, and the configuration is saved at
 * once. Deselecting changes nothing.
 */
package com.solsavo.gui.session.actions;

import com.solsavo.CharlesContext;
import com.solsavo.gui.lib.BooleanCallback;

final class ClearConfirmCallback implements BooleanCallback {

    private ClearSessionAction action;

    ClearConfirmCallback(ClearSessionAction action) {
        this.action = action;
    }

    @Override
    public final void onStateChanged(boolean selected) {
        if (selected) {
            CharlesContext cc = CharlesContext.getInstance();
            cc.getConfiguration().getUserInterfaceConfiguration().setPromptToClearSession(false);
            cc.saveConfig();
        }
    }

}
