package com.solsavo.gui.menus;

import com.solsavo.gui.frames.UtilityFrame;
import com.solsavo.gui.lib.DesktopFrame;

import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.util.HashMap;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Keeps one menu item per managed frame added to the watched container, tracked in a map so that
 * removal can find the item.
 */
public abstract class AbstractWindowMenu extends JMenu implements ContainerListener {
   private final HashMap<DesktopFrame, JMenuItem> menuItems = new HashMap<>();

   public AbstractWindowMenu(String s) {
      super(s);
   }

   public synchronized void componentAdded(ContainerEvent containerEvent) {
      if(containerEvent.getChild() instanceof DesktopFrame) {
         DesktopFrame child = (DesktopFrame)containerEvent.getChild();
         // Utility frames get no entry. A repeated add is ignored, so each frame appears once, and
         // new items go at the top.
         if(!(child instanceof UtilityFrame)) {
            JMenuItem jMenuItem = this.menuItems.get(child);
            if(jMenuItem == null) {
               jMenuItem = new JMenuItem(new AbstractWindowMenu$WindowItemAction(this, child));
               this.menuItems.put(child, jMenuItem);
               this.add(jMenuItem, 0);
            }
         }
      }

   }

   /**
    * No UtilityFrame check is needed here: those frames never got an entry, so the lookup returns
    * null.
    */
   public synchronized void componentRemoved(ContainerEvent containerEvent) {
      if(containerEvent.getChild() instanceof DesktopFrame) {
         DesktopFrame child = (DesktopFrame)containerEvent.getChild();
         JMenuItem jMenuItem = this.menuItems.get(child);
         if(jMenuItem != null) {
            this.remove(jMenuItem);
            this.menuItems.remove(child);
         }
      }

   }
}
