/*
 * Wraps the main frame's compose action as a tool named "Compose". The action is fetched from the
 * frame each time it is asked for, not held.
 */
package com.solsavo.tools;

import com.solsavo.gui.CharlesFrame;
import com.solsavo.tools.lib.ActionOnlyCharlesTool;

import java.awt.Toolkit;

import javax.swing.Action;
import javax.swing.KeyStroke;

public class ComposeTool extends ActionOnlyCharlesTool {

    public ComposeTool() {
        super("Compose");
    }

    @Override
    public Action getAction() {
        return CharlesFrame.getInstance().getActionSwitchboard().composeAction;
    }

    @Override
    public KeyStroke getAccelerator() {
        // The shortcut is the platform menu shortcut key (Command on macOS, Control elsewhere)
        // plus M.
        return KeyStroke.getKeyStroke('M', Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx());
    }

}
