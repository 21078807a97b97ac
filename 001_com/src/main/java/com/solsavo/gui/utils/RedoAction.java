/*
 * Action bound under the "redo" key that UIUtils installs on text components; it redoes the last
 * undone edit of the shared UndoManager.
 */
package com.solsavo.gui.utils;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.UndoManager;

class RedoAction extends AbstractAction {
    final UndoManager undoManager;

    RedoAction(final UndoManager undoManager) {
        this.undoManager = undoManager;
    }

    public void actionPerformed(ActionEvent ae) {
        try {
            // With nothing to redo, the CannotRedoException is swallowed and the shortcut has no
            // effect.
            undoManager.redo();
        } catch (CannotRedoException e) {
            // - do nothing
        }
    }
}
