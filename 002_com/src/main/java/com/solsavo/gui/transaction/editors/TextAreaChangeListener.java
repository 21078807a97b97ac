/*
 * Keeps a header text area bound to its parsed header fields: on every document change it asks the
 * owning headers editor to re-parse the full text for the given side.
 */
package com.solsavo.gui.transaction.editors;

import com.solsavo.gui.lib.BetterTextArea;
import com.solsavo.model.TransactionSide;
import com.xk72.proxy.Fields;

import java.util.Objects;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class TextAreaChangeListener implements DocumentListener {

    /**
     * The area whose full text is re-parsed, not just the changed range from the event.
     */
    private BetterTextArea textArea;
    /**
     * Target header fields for the parsed text.
     */
    private Fields fields;
    private TransactionSide side;
    private HeadersEditor owner;

    TextAreaChangeListener(HeadersEditor headersEditor, BetterTextArea textArea1, com.xk72.proxy.Fields heading, TransactionSide side1) {
        this.textArea = textArea1;
        this.fields = heading;
        this.side = side1;
        Objects.requireNonNull(headersEditor);
        this.owner = headersEditor;
    }

    /**
     * Deletions, insertions and attribute changes all trigger the same full re-parse, so the
     * fields match the text after every keystroke.
     */
    @Override
    public final void removeUpdate(DocumentEvent e) {
        this.owner.parseAndNotify(this.textArea, this.fields, this.side);
    }

    @Override
    public final void insertUpdate(DocumentEvent e) {
        this.owner.parseAndNotify(this.textArea, this.fields, this.side);
    }

    @Override
    public final void changedUpdate(DocumentEvent e) {
        // Also fires for attribute-only changes, which cause a re-parse even when the text is
        // unchanged.
        this.owner.parseAndNotify(this.textArea, this.fields, this.side);
    }
}
