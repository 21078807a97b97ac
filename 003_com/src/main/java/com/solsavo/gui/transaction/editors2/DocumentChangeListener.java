/*
 * Sets the editor's changed flag on any document event: insertion, removal or attribute change. It
 * never clears the flag, so a single edit, even one later undone, leaves the editor marked
 * changed.
 */
package com.solsavo.gui.transaction.editors2;

import java.util.Objects;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class DocumentChangeListener implements DocumentListener {

    private SyntaxEditorPane editor;

    DocumentChangeListener(SyntaxEditorPane editor) {
        Objects.requireNonNull(editor);
        this.editor = editor;
    }

    @Override
    public final void insertUpdate(DocumentEvent e) {
        editor.markChanged();
    }

    @Override
    public final void removeUpdate(DocumentEvent e) {
        editor.markChanged();
    }

    @Override
    public final void changedUpdate(DocumentEvent e) {
        editor.markChanged();
    }
}
