package com.solsavo.gui.menus;

import com.solsavo.gui.CharlesFrame;
import com.solsavo.gui.lib.DesktopFrame;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;

/**
 * Menu action that selects its frame and keeps its label in step with the frame's title.
 */
class AbstractWindowMenu$WindowItemAction extends AbstractAction implements PropertyChangeListener {
   private final DesktopFrame frame;
   final AbstractWindowMenu menu;

   AbstractWindowMenu$WindowItemAction(AbstractWindowMenu menu, DesktopFrame frame) {
      this.menu = menu;
      this.frame = frame;
      // Registers on the frame so that later title changes rename the item.
      frame.addPropertyChangeListener(this);
      this.putValue("Name", frame.getTitle());
   }

   public void actionPerformed(ActionEvent actionEvent) {
      CharlesFrame.getInstance().bringToFront(this.frame);
   }

   public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
      if(propertyChangeEvent.getPropertyName().equals("title")) {
         this.putValue("Name", propertyChangeEvent.getNewValue());
      }

   }
}
