/*
 * Shows a right-click menu on the log pane that turns debug logging on or off in the startup
 * configuration. A null logging level counts as off: the menu then offers to enable logging, which
 * sets Level.FINE. Any non-null level counts as on: the menu then offers to disable logging, which
 * sets the level back to null. The menu is rebuilt on every trigger, so its single item always
 * matches the current setting.
 */
package com.solsavo.gui.frames;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.Strings_;
import com.solsavo.config.StartupConfiguration;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;

class LogPopupListener extends MouseAdapter
{
   private StartupConfiguration config;
   
   LogPopupListener(LogFrame frame, StartupConfiguration config)
   {
      this.config = config;
      Objects.requireNonNull(frame);
   }
   
   @Override
   public void mousePressed(MouseEvent e)
   {
      if (e.isPopupTrigger())
         showPopup(e);
   }

   @Override
   public void mouseReleased(MouseEvent e)
   {
      if (e.isPopupTrigger())
         showPopup(e);
   }

   private void showPopup(MouseEvent e)
   {
      JPopupMenu menu = new JPopupMenu();

      // Only null counts as disabled, so any non-null level, not just FINE, leads to the Disable
      // item.
      if (config.getLoggingLevel() == null)
      {
         menu.add(new AbstractAction(BundleUtils.getString(Strings_.ACTION_DEBUGLOGGING_ENABLE)) {
            public void actionPerformed(ActionEvent e)
            {
               config.setLoggingLevel(Level.FINE);
            }
         });
      }
      else
      {
         menu.add(new AbstractAction(BundleUtils.getString(Strings_.ACTION_DEBUGLOGGING_DISABLE)) {
            public void actionPerformed(ActionEvent e)
            {
               config.setLoggingLevel((Level) null);
            }
         });
      }

      menu.show((Component) e.getSource(), e.getX(), e.getY());
   }

}
