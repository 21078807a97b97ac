/*
 * Carries the table and parser of one form editor, so saveMessage can flush table edits and then
 * read the parser's text. The table is the main component given to ComponentViewer, and the button
 * panel becomes its secondary component.
 */
package com.solsavo.gui.transaction.editors.urlencoded;

import com.solsavo.gui.transaction.editors2.ComponentViewer;
import com.solsavo.lib.UrlEncodedParser;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;

import javax.swing.JPanel;
import javax.swing.JTable;

import org.eclipse.jdt.annotation.NonNull;

class URLEncodedEditorState extends ComponentViewer {

    private final @NonNull JTable table;
    private final @NonNull UrlEncodedParser parser;

    URLEncodedEditorState(@NonNull final TransactionRecord transaction, final TransactionSide side, @NonNull final JTable table, @NonNull final UrlEncodedParser parser, final JPanel buttons) {
        super(transaction, side, table);
        this.table = table;
        this.parser = parser;
        setSecondaryComponent(buttons);
    }

    public final JTable getTable() {
        return table;
    }

    public final UrlEncodedParser getParser() {
        return parser;
    }

}
