/*
 * Menu action that opens one or more files through the shared file chooser. It builds a combined
 * filter from the extensions of all ten of the menu's format filters, adds it first and selects it
 * by default, and lists each format filter on its own after it. The approved multi-file selection
 * goes to the menu's openFiles. Any exception from opening is logged and shown to the user in a
 * dialog instead of leaving the event handler.
 */
package com.solsavo.gui;

import com.solsavo.Strings_;
import com.solsavo.gui.actions.CharlesAction;
import com.solsavo.gui.lib.ExtendedJOptionPane;
import com.solsavo.gui.utils.FileChooserUtil;
import com.solsavo.lib.ExtensionFileFilter;
import com.xk72.util.StringUtils;

import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.JFileChooser;

public class CharlesGUIFileManager$1 extends CharlesAction {
   final FileActionsMenu menu;

   CharlesGUIFileManager$1(FileActionsMenu menu, Strings_ name, Strings_ description) {
      super(name, description);
      // A null menu fails here at construction, because actionPerformed reads the menu's filters
      // and calls openFiles with no checks of its own.
      Objects.requireNonNull(menu);
      this.menu = menu;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      JFileChooser chooser = FileChooserUtil.getChooser();
      ExtensionFileFilter allFilter;
      (allFilter = new ExtensionFileFilter()).addExtensions(menu.charlesFilter.getExtensions());
      allFilter.addExtensions(menu.legacyFilter.getExtensions());
      allFilter.addExtensions(menu.amfFilter.getExtensions());
      allFilter.addExtensions(menu.traceFilter.getExtensions());
      allFilter.addExtensions(menu.jsonFilter.getExtensions());
      allFilter.addExtensions(menu.xmlFilter.getExtensions());
      allFilter.addExtensions(menu.jsonSessionFilter.getExtensions());
      allFilter.addExtensions(menu.harFilter.getExtensions());
      allFilter.addExtensions(menu.sazFilter.getExtensions());
      allFilter.addExtensions(menu.pcapFilter.getExtensions());
      allFilter.setDescription("All Available");
      allFilter.build();
      chooser.addChoosableFileFilter(allFilter);
      chooser.addChoosableFileFilter(menu.charlesFilter);
      chooser.addChoosableFileFilter(menu.legacyFilter);
      chooser.addChoosableFileFilter(menu.amfFilter);
      chooser.addChoosableFileFilter(menu.traceFilter);
      chooser.addChoosableFileFilter(menu.jsonFilter);
      chooser.addChoosableFileFilter(menu.xmlFilter);
      chooser.addChoosableFileFilter(menu.jsonSessionFilter);
      chooser.addChoosableFileFilter(menu.harFilter);
      chooser.addChoosableFileFilter(menu.sazFilter);
      chooser.addChoosableFileFilter(menu.pcapFilter);
      chooser.setFileFilter(allFilter);
      chooser.setMultiSelectionEnabled(true);
      // A result of 0 is JFileChooser.APPROVE_OPTION; on cancel or error nothing is opened and no
      // message is shown.
      if (chooser.showOpenDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow()) == 0) {
         try {
            this.menu.openFiles(chooser.getSelectedFiles());
         } catch (Exception e) {
            FileActionsMenu.log.error("Failed to open file(s)", e);
            ExtendedJOptionPane.showMessageDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), "Charles could not open this file due to the following error: " + StringUtils.describe(e), "Open Failed", 0);
         }

      }
   }
}
