/*
 * Property listener registered on a text area's "document" property. When the document is
 * replaced, it moves the modified-tracking listener from the old document to the new one.
 */
package com.solsavo.gui.transaction.qTwO;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

final class DocumentSwapListener implements PropertyChangeListener {

    private RSyntaxTextAreaHelper helper;
    private DocumentListener documentListener;

    DocumentSwapListener(RSyntaxTextAreaHelper helper, DocumentListener documentListener) {
        this.helper = helper;
        this.documentListener = documentListener;
    }

    @Override
    public final void propertyChange(PropertyChangeEvent event) {
        // The casts expect both old and new values to be Documents; a null on either side throws a
        // NullPointerException when the listener is removed or added.
        Document oldDoc = (Document)event.getOldValue();
        oldDoc.removeDocumentListener(documentListener);

        Document newDoc = (Document)event.getNewValue();
        newDoc.addDocumentListener(documentListener);
    }

}
