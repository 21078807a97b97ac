/*
 * Copies changes of the "enabled" property onto a checkbox menu item without letting that item's
 * own item listener react to them. Changes to any other property name are ignored.
 */
package com.solsavo.gui.menus;

import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBoxMenuItem;

final class EnabledPropertyListener implements PropertyChangeListener
{
   private JCheckBoxMenuItem checkBoxItem;
   /**
    * The exact listener instance that gets detached and re-attached, so it must be the one
    * registered on the item.
    */
   private ItemListener listener;

   EnabledPropertyListener(ProxyMenu outer, JCheckBoxMenuItem checkBoxItem, ItemListener listener)
   {
      this.checkBoxItem = checkBoxItem;
      this.listener = listener;
   }

   @Override
   public final void propertyChange(PropertyChangeEvent event)
   {
      if(event.getPropertyName().equals("enabled"))
      {
         // detach the item listener so the programmatic change is not fed back
         checkBoxItem.removeItemListener(listener);
         checkBoxItem.setSelected((Boolean) event.getNewValue());
         // Re-attaching restores the link from later user clicks to the listener; if it were
         // skipped, clicks would no longer reach it.
         checkBoxItem.addItemListener(listener);
      }
   }
}
