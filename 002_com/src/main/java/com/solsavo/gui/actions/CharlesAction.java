package com.solsavo.gui.actions;

import com.solsavo.Strings_;
import com.solsavo.i18n.Localizer;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * Swing action whose name, and optionally short description, come from localized string keys.
 */
public abstract class CharlesAction extends AbstractAction {
   public CharlesAction() {
   }

   public CharlesAction(Strings_ nameKey) {
      super(Localizer.translate(nameKey));
   }

   public CharlesAction(Strings_ nameKey, Icon icon) {
      super(Localizer.translate(nameKey), icon);
   }

   public CharlesAction(Strings_ nameKey, Icon icon, Strings_ shortDescriptionKey) {
      super(Localizer.translate(nameKey), icon);
      // "ShortDescription" is the value of Action.SHORT_DESCRIPTION, which Swing shows as the
      // tooltip.
      this.putValue("ShortDescription", Localizer.translate(shortDescriptionKey));
   }

   public CharlesAction(Strings_ nameKey, Strings_ shortDescriptionKey) {
      super(Localizer.translate(nameKey));
      this.putValue("ShortDescription", Localizer.translate(shortDescriptionKey));
   }

   /**
    * The short description is used as given, without translation.
    */
   public CharlesAction(Strings_ nameKey, String shortDescription) {
      super(Localizer.translate(nameKey));
      this.putValue("ShortDescription", shortDescription);
   }
}
