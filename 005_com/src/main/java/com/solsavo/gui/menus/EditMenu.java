/*
 * Builds the Edit menu in groups: undo and redo; cut, copy, paste and select all; find actions for
 * the current view and for the whole session, taken from the frame's action switchboard; and, on
 * platforms other than macOS, a preferences item. Shortcuts use the platform's menu shortcut
 * modifier, Command on macOS and Control elsewhere. Cut, copy and paste go through the focused
 * component's TransferHandler when that class can be loaded, and through the DefaultEditorKit text
 * actions when it cannot.
 */
package com.solsavo.gui.menus;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.PlatformManager;
import com.solsavo.Strings_;
import com.solsavo.gui.CharlesFrame;
import com.solsavo.gui.utils.UIUtils;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;
import javax.swing.text.DefaultEditorKit;

public class EditMenu extends JMenu {

  /**
   * Tests for the class by loading it by name; any Throwable, including linkage errors, counts as
   * the class being absent.
   */
  private static boolean hasTransferHandler() {
    try {
      Class.forName("javax.swing.TransferHandler");
      return true;
    } catch (Throwable ignored) {
      return false;
    }
  }

  public EditMenu(String s, CharlesFrame charlesFrame) {
    super(s);
    // add(Action) returns the JMenuItem it created, so the accelerator is set on that item.
    JMenuItem undoItem = this.add(new UndoAction(this, "Undo"));
    undoItem.setAccelerator(UIUtils.undoShortcut);

    JMenuItem redoItem = this.add(new RedoAction(this, "Redo"));
    redoItem.setAccelerator(UIUtils.redoShortcut);

    this.addSeparator();
    boolean hasTransferHandler = hasTransferHandler();

    Action cutAction;
    // With TransferHandler, cut, copy and paste act on the focused component's transfer handler
    // through PermanentFocusAction; without it, the text-only DefaultEditorKit actions
    // are used.
    if (hasTransferHandler) {
      cutAction = new PermanentFocusAction(TransferHandler.getCutAction());
    } else {
      cutAction = new DefaultEditorKit.CutAction();
    }
    // Setting NAME replaces the wrapped action's own name, so the item reads Cut; copy and paste
    // below do the same.
    cutAction.putValue(AbstractAction.NAME, "Cut");
    JMenuItem cutMenuItem = this.add(cutAction);
    cutMenuItem.setMnemonic('u');
    cutMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));

    Action copyAction;
    if (hasTransferHandler) {
      copyAction = new PermanentFocusAction(TransferHandler.getCopyAction());
    } else {
      copyAction = new DefaultEditorKit.CopyAction();
    }
    copyAction.putValue(AbstractAction.NAME, "Copy");
    JMenuItem copyMenuItem = this.add(copyAction);
    copyMenuItem.setMnemonic('c');
    copyMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));

    Action pasteAction;
    if (hasTransferHandler) {
      pasteAction = new PermanentFocusAction(TransferHandler.getPasteAction());
    } else {
      pasteAction = new DefaultEditorKit.PasteAction();
    }
    pasteAction.putValue(AbstractAction.NAME, "Paste");
    JMenuItem pasteMenuItem = this.add(pasteAction);
    pasteMenuItem.setMnemonic('p');
    pasteMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));


    // Select all is looked up by its action name among DefaultEditorKit's actions, stopping at the
    // first match.
    Action[] action = (new DefaultEditorKit()).getActions();
    String selectAll = "select-all";
    Action selectAllAction = null;
    for (Action anAction : action)
      if (anAction.getValue(Action.NAME).equals(selectAll)) {
        selectAllAction = anAction;
        break;
      }

    JMenuItem selectAllMenu = this.add(selectAllAction);
    // The text is set after add, so the localized label replaces the action's internal name
    // "select-all".
    selectAllMenu.setText(BundleUtils.getString(Strings_.MENU_EDIT_SELECTALL));
    selectAllMenu.setMnemonic('s');
    selectAllMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
    this.addSeparator();
    // Find uses F; find next and find previous share G, with Alt added for previous.
    this.add(charlesFrame.getActionSwitchboard().findAction).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
    this.add(charlesFrame.getActionSwitchboard().findNextAction).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
    this.add(charlesFrame.getActionSwitchboard().findPreviousAction).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx() | KeyEvent.ALT_DOWN_MASK));
    this.addSeparator();
    // The session-wide finds reuse the same keys with Shift added: Shift-F to find, Shift-G for
    // next, Shift-Alt-G for previous.
    JMenuItem findAdvancedItem = this.add(charlesFrame.getActionSwitchboard().findInSessionAction);
    findAdvancedItem.setMnemonic('f');
    findAdvancedItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx() | KeyEvent.SHIFT_DOWN_MASK));
    this.add(charlesFrame.getActionSwitchboard().findNextInSessionAction).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx() | KeyEvent.SHIFT_DOWN_MASK));
    this.add(charlesFrame.getActionSwitchboard().findPreviousInSessionAction).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx() | KeyEvent.SHIFT_DOWN_MASK | KeyEvent.ALT_DOWN_MASK));
    // On macOS the menu ends with the session find items and has no trailing separator.
    if(!PlatformManager.isMac()) {
      this.addSeparator();
      JMenuItem menuItem = this.add(charlesFrame.preferencesAction);
      menuItem.setMnemonic('s');
      menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_COMMA, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
    }



  }

}
