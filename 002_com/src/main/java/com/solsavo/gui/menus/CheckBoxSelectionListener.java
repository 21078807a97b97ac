/*
 * Copies each property change it receives onto a checkbox menu item's selection. Any property name
 * is accepted, and the new value is expected to be a Boolean.
 */
package com.solsavo.gui.menus;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBoxMenuItem;

final class CheckBoxSelectionListener implements PropertyChangeListener
{
   private JCheckBoxMenuItem checkBoxItem;
   
   CheckBoxSelectionListener(ProxyMenu outer, JCheckBoxMenuItem checkBoxItem)
   {
      this.checkBoxItem = checkBoxItem;
   }
   
   @Override
   public final void propertyChange(PropertyChangeEvent event)
   {
      checkBoxItem.setSelected((Boolean) event.getNewValue());
   }
}
