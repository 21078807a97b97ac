/*
 * Menu action that imports one or more files, using the same chooser setup as the open action. The
 * first and default filter accepts the extensions of all ten of the menu's format filters, and
 * each format filter follows on its own. The approved selection is passed to the menu's
 * importFiles. Failures are logged at warn level and shown in a dialog titled Import Failed that
 * holds only the exception's description.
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

public class CharlesGUIFileManager$2 extends CharlesAction {
   final FileActionsMenu menu;

   CharlesGUIFileManager$2(FileActionsMenu menu, Strings_ name, Strings_ description) {
      super(name, description);
      // A null menu fails here at construction, since the action later reads the menu's filters
      // and calls importFiles with no checks.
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
      // build runs after all extensions and the description are in place and before the filter is
      // added to the chooser.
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
      // 0 is JFileChooser.APPROVE_OPTION, so a cancelled dialog imports nothing.
      if (chooser.showOpenDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow()) == 0) {
         try {
            this.menu.importFiles(chooser.getSelectedFiles());
         } catch (Exception e) {
            FileActionsMenu.log.warn("Import Failed", e);
            ExtendedJOptionPane.showMessageDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), StringUtils.describe(e), "Import Failed", 0);
         }

      }
   }
}
