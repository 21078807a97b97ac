/*
 * Menu action that opens the profiles dialog. The superclass receives the action's string key.
 * Each call to createDialog builds a new dialog owned by the given main frame, with its title read
 * from the resource bundle.
 */
package com.solsavo.gui.menus;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.Strings_;

import java.awt.Window;
import java.awt.event.ActionEvent;

class ProfilesAction extends com.solsavo.gui.actions.CharlesShowDialogAction {

    final com.solsavo.gui.CharlesFrame charlesFrame;
    final ToolsMenu menu;

    ProfilesAction(ToolsMenu menu, Strings_ urlToResource, com.solsavo.gui.CharlesFrame charlesFrame) {
        super(urlToResource);
        this.menu = menu;
        this.charlesFrame = charlesFrame;
    }

    @Override
    public Window createDialog(ActionEvent e) {
        return new com.solsavo.gui.settings.ProfilesDialog(charlesFrame,
                com.solsavo.i18n.BundleUtils.getString(Strings_.SETTINGS_PROFILES_TITLE));
    }

}
