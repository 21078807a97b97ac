package com.solsavo.gui.transaction.viewers;

import java.util.function.Consumer;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Hands the message type, as it is typed into a ProtobufTypePanel or PayloadOptionsPanel, to the
 * panel's icon check, so the icon tells at once whether the type is a known one.
 */
final class ClientEndpoint implements DocumentListener {

    private final Consumer<String> typeCheck;

    ClientEndpoint(Consumer<String> typeCheck) {
        this.typeCheck = typeCheck;
    }

    @Override
    public final void insertUpdate(DocumentEvent e) {
        update(e.getDocument());
    }

    @Override
    public final void removeUpdate(DocumentEvent e) {
        update(e.getDocument());
    }

    @Override
    public final void changedUpdate(DocumentEvent e) {
        update(e.getDocument());
    }

    private void update(Document document) {
        try {
            // Reads the document rather than the field's selection, which would commit the text
            // while the document is still notifying.
            typeCheck.accept(document.getText(0, document.getLength()));
        } catch (BadLocationException e) {
            // not reachable: the whole document is read
        }
    }
}
