/*
 * Drops every undoable edit the first time the text component gains focus, then removes itself so
 * later focus changes keep their history. Edits recorded before that first focus can therefore not
 * be undone.
 */
package com.solsavo.gui.utils;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.text.JTextComponent;
import javax.swing.undo.UndoManager;

final class UndoOnFocusGain extends FocusAdapter {

    private UndoManager undoManager;
    private JTextComponent component;

    UndoOnFocusGain(UndoManager undoManager, JTextComponent component) {
        this.undoManager = undoManager;
        this.component = component;
    }

    @Override
    public final void focusGained(FocusEvent e) {
        undoManager.discardAllEdits();
        component.removeFocusListener(this);
    }
}
