/*
 * Updates a checkbox menu item's selection from changes to the toolEnabled property, and ignores
 * every other property name the source fires.
 */
package com.solsavo.gui.menus;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBoxMenuItem;

final class ToolEnabledPropertyListener implements PropertyChangeListener
{
   private JCheckBoxMenuItem checkBoxItem;

   ToolEnabledPropertyListener(ViewMenu outer, JCheckBoxMenuItem checkBoxItem)
   {
      this.checkBoxItem = checkBoxItem;
   }

   @Override
   public final void propertyChange(PropertyChangeEvent event)
   {
      if(event.getPropertyName().equals("toolEnabled"))
      {
         // The new value is expected to be a Boolean for this property.
         checkBoxItem.setSelected((Boolean) event.getNewValue());
      }
   }
}
