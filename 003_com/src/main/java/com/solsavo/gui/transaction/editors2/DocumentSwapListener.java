/*
 * Keeps a document listener attached across document swaps: registered for the text area's
 * "document" property, it detaches the listener from the old document and attaches the same
 * instance to the new one.
 */
package com.solsavo.gui.transaction.editors2;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

final class DocumentSwapListener implements PropertyChangeListener {

    private DocumentListener documentListener;

    DocumentSwapListener(SyntaxEditorPane editor, DocumentListener listener) {
        this.documentListener = listener;

        Objects.requireNonNull(editor);
    }

    // Moves the listener over when the text area's document is replaced
    @Override
    public final void propertyChange(PropertyChangeEvent evt) {
        ((Document) evt.getOldValue()).removeDocumentListener(documentListener);
        ((Document) evt.getNewValue()).addDocumentListener(documentListener);
    }
}
