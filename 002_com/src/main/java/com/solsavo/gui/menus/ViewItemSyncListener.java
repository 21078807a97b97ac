/*
 * Forces a checkbox menu item back to the viewer's toolEnabled state whenever the item's state
 * changes, so the tick shows configuration rather than the click itself.
 */
package com.solsavo.gui.menus;

import com.solsavo.gui.transaction.viewers.ViewerMappingConfiguration;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBoxMenuItem;

final class ViewItemSyncListener implements ItemListener
{
   private JCheckBoxMenuItem checkBoxItem;
   private ViewerMappingConfiguration viewer;

   ViewItemSyncListener(ViewMenu outer, JCheckBoxMenuItem checkBoxItem, ViewerMappingConfiguration viewer)
   {
      this.checkBoxItem = checkBoxItem;
      this.viewer = viewer;
   }
   
   @Override
   public final void itemStateChanged(ItemEvent event)
   {
      // The comparison ends the loop: setSelected fires another item event, which then finds both
      // states equal and does nothing.
      if(checkBoxItem.isSelected() != viewer.isToolEnabled())
      {
         checkBoxItem.setSelected(viewer.isToolEnabled());
      }
   }
}
