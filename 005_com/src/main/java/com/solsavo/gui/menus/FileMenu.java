/*
 * Builds the File menu from actions held elsewhere: new session and quit from the frame, open and
 * import from the file manager, and clear, close, save and save-as from the frame's action
 * switchboard. Items are grouped by separators, and most get a mnemonic and a shortcut using the
 * platform's menu modifier.
 */
package com.solsavo.gui.menus;

import com.solsavo.CharlesContext;
import com.solsavo.gui.CharlesFrame;
import com.solsavo.gui.FileManagerActions;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public class FileMenu extends JMenu {

   public FileMenu(String s, CharlesFrame charlesFrame) {
   super(s);

   JMenuItem newMenu = this.add(charlesFrame.newSessionAction);
    newMenu.setMnemonic('n');
    newMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
    // Throws ClassCastException if the file manager is not a FileManagerActions.
    FileManagerActions fileActions = (FileManagerActions) CharlesContext.getInstance().getFileManager();

   // Open and import both come from this cast file manager, so the menu can only be built when the
   // cast above succeeds.
   JMenuItem openMenu = this.add(fileActions.openAction);
   openMenu.setMnemonic('o');
   openMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
   this.addSeparator();

    JMenuItem clearMenu = this.add(charlesFrame.getActionSwitchboard().clearAction);
    clearMenu.setMnemonic('c');
    // Clear is the menu modifier with Backspace, not a letter key.
    clearMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));

    JMenuItem closeMenu = this.add(charlesFrame.getActionSwitchboard().closeAction);
    closeMenu.setMnemonic('l');
    closeMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));

    this.addSeparator();

   JMenuItem saveMenu = this.add(charlesFrame.getActionSwitchboard().saveAction);
    saveMenu.setMnemonic('s');
    saveMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));

   JMenuItem saveAsMenu = this.add(charlesFrame.getActionSwitchboard().saveAsAction);
   saveAsMenu.setMnemonic('a');
   // Save As is Save's S shortcut with Shift added.
   saveAsMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx() | KeyEvent.SHIFT_MASK));

   this.addSeparator();

   // Import and Quit get mnemonics but no accelerators.
   JMenuItem importMenu = this.add(fileActions.importAction);
   importMenu.setMnemonic('i');

   // Quit follows Import with no separator between them and closes the menu.
   JMenuItem exit = this.add(charlesFrame.quitAction);
   exit.setMnemonic('x');
  }

}
