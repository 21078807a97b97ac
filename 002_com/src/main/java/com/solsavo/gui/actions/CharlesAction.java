/*
 * Abstract Swing action base that looks up its name and short description through BundleUtils by
 * Strings_ key before handing them to AbstractAction. Subclasses supply actionPerformed.
 */
package com.solsavo.gui.actions;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.Strings_;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public abstract class CharlesAction extends AbstractAction {
   public CharlesAction() {
   }

   public CharlesAction(Strings_ nameKey) {
      super(BundleUtils.getString(nameKey));
   }

   public CharlesAction(Strings_ nameKey, Icon icon) {
      super(BundleUtils.getString(nameKey), icon);
   }

   public CharlesAction(Strings_ nameKey, Icon icon, Strings_ shortDescriptionKey) {
      super(BundleUtils.getString(nameKey), icon);
      // "ShortDescription" is the value of Action.SHORT_DESCRIPTION, which Swing buttons and menu
      // items show as tooltip text.
      this.putValue("ShortDescription", BundleUtils.getString(shortDescriptionKey));
   }

   public CharlesAction(Strings_ nameKey, Strings_ shortDescriptionKey) {
      super(BundleUtils.getString(nameKey));
      this.putValue("ShortDescription", BundleUtils.getString(shortDescriptionKey));
   }

   /**
    * The description here is used verbatim, with no bundle lookup.
    */
   public CharlesAction(Strings_ nameKey, String shortDescription) {
      super(BundleUtils.getString(nameKey));
      this.putValue("ShortDescription", shortDescription);
   }
}
