/*
 * Action bound under the "undo" key that UIUtils installs on text components; it undoes the last
 * edit recorded by the shared UndoManager.
 */
package com.solsavo.gui.utils;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

class UndoAction extends AbstractAction {
    final UndoManager undoManager;

    UndoAction(final UndoManager undoManager) {
        this.undoManager = undoManager;
    }

    public void actionPerformed(ActionEvent ae) {
        try {
            // With nothing to undo, the CannotUndoException is swallowed, so the shortcut has no
            // effect.
            undoManager.undo();
        } catch (CannotUndoException e) {
            // - do nothing
        }
    }
}
