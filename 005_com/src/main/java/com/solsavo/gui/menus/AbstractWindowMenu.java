/*
 * Window menu that lists the desktop's frames. As a ContainerListener, it adds a menu item at the
 * top for each DesktopFrame added to the watched container, except UtilityFrame instances, and
 * removes that item when the frame leaves. Items are kept in a map keyed by frame, so each frame
 * gets at most one item. Each item's action brings its frame to the front and follows the frame's
 * title changes.
 */
package com.solsavo.gui.menus;

import com.solsavo.gui.CharlesFrame;
import com.solsavo.gui.frames.UtilityFrame;
import com.solsavo.gui.lib.DesktopFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

public abstract class AbstractWindowMenu extends JMenu implements ContainerListener {
   /**
    * Frame-to-item map; it is read and changed only inside the synchronized add and remove
    * handlers.
    */
   private final HashMap<DesktopFrame, JMenuItem> menuItems = new HashMap<>();

   public AbstractWindowMenu(String s) {
      super(s);
   }

   public synchronized void componentAdded(ContainerEvent containerEvent) {
      if(containerEvent.getChild() instanceof DesktopFrame) {
         DesktopFrame child = (DesktopFrame)containerEvent.getChild();
         if(!(child instanceof UtilityFrame)) {
            JMenuItem jMenuItem = this.menuItems.get(child);
            // An existing entry means the frame is already listed, so a repeated add event creates
            // no duplicate.
            if(jMenuItem == null) {
               jMenuItem = new JMenuItem(new WindowItemAction(this, child));
               this.menuItems.put(child, jMenuItem);
               // Index 0 puts the most recently added frame first.
               this.add(jMenuItem, 0);
            }
         }
      }

   }

   public synchronized void componentRemoved(ContainerEvent containerEvent) {
      if(containerEvent.getChild() instanceof DesktopFrame) {
         DesktopFrame child = (DesktopFrame)containerEvent.getChild();
         // Frames that were never listed, such as utility frames, find no item here and are
         // ignored.
         JMenuItem jMenuItem = this.menuItems.get(child);
         if(jMenuItem != null) {
            this.remove(jMenuItem);
            this.menuItems.remove(child);
         }
      }

   }

   static class WindowItemAction extends AbstractAction implements PropertyChangeListener {
      private final DesktopFrame frame;
      final AbstractWindowMenu menu;

      WindowItemAction(AbstractWindowMenu menu, DesktopFrame frame) {
         this.menu = menu;
         this.frame = frame;
         // Listening on the frame lets the item's label follow later title changes.
         frame.addPropertyChangeListener(this);
         // "Name" is the value of Action.NAME, which the menu item shows as its text.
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
}
