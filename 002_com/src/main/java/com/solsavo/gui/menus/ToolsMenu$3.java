/*
 * Menu action that opens the profiles dialog, building a fresh ProfilesDialog owned by the stored
 * frame on every createDialog call, with a title looked up from the bundle.
 */
package com.solsavo.gui.menus;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.Strings_;
import com.solsavo.gui.CharlesFrame;
import com.solsavo.gui.actions.CharlesShowDialogAction;
import com.solsavo.gui.settings.ProfilesDialog;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Objects;

class ToolsMenu$3 extends CharlesShowDialogAction
{
   final CharlesFrame charlesFrame;
   final ToolsMenu menu;

   ToolsMenu$3(ToolsMenu toolsMenu, Strings_ strings_, CharlesFrame charlesFrame2)
   {
      super(strings_);
      charlesFrame = charlesFrame2;
      // A null menu makes the constructor throw NullPointerException before the menu field is set.
      Objects.requireNonNull(toolsMenu);
      menu = toolsMenu;
   }

   @Override
   public Window createDialog(ActionEvent event)
   {
      return new ProfilesDialog(charlesFrame, BundleUtils.getString(Strings_.SETTINGS_PROFILES_TITLE));
   }
}
