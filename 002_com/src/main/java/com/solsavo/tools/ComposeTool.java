/*
 * Menu tool that exposes the main frame's shared compose action under the platform menu key plus
 * M; the compose-new tool adds Shift to the same key.
 */
package com.solsavo.tools;

import com.solsavo.gui.CharlesFrame;
import com.solsavo.tools.lib.ActionOnlyCharlesTool;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

public class ComposeTool extends ActionOnlyCharlesTool {
    public ComposeTool() {
        // The name is a literal and is not taken from the messages.
        super("Compose");
    }

    @Override
    protected final String getTitle() {
        return "Compose";
    }

    @Override
    public Action getAction() {
        return CharlesFrame.getInstance().getActionSwitchboard().composeAction;
    }

    @Override
    public KeyStroke getAccelerator() {
        return KeyStroke.getKeyStroke(KeyEvent.VK_M, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx());
    }
}
