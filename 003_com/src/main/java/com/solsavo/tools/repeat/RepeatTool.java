/*
 * Wraps the frame's shared repeat action as a tool and gives it a keyboard shortcut; the action
 * itself is fetched from the frame singleton on each call.
 */
package com.solsavo.tools.repeat;

import com.solsavo.gui.CharlesFrame;
import com.solsavo.tools.lib.ActionOnlyCharlesTool;

import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

public class RepeatTool extends ActionOnlyCharlesTool {

    public RepeatTool() {
        super("Repeat");
    }

    @Override
    public Action getAction() {
        return CharlesFrame.getInstance().getActionSwitchboard().repeatAction;
    }

    @Override
    public KeyStroke getAccelerator() {
        // The menu shortcut mask follows the platform, so this is Cmd+Shift+R on macOS and
        // Ctrl+Shift+R on most other systems.
        return KeyStroke.getKeyStroke(KeyEvent.VK_R, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx() | InputEvent.SHIFT_DOWN_MASK);
    }

}
