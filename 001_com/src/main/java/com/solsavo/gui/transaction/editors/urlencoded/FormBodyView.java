/*
 * Holds a form editor's table and the parser it edits, together with the transaction and side, so
 * the editor can reach all of them again when the view is deselected. The add/remove panel is
 * placed as the table's trailing component.
 */
package com.solsavo.gui.transaction.editors.urlencoded;

import com.solsavo.gui.transaction.editors2.ComponentViewer;
import com.solsavo.lib.UrlEncodedParser;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;

import javax.swing.JPanel;
import javax.swing.JTable;

import org.eclipse.jdt.annotation.NonNull;

class FormBodyView extends ComponentViewer {
    private final @NonNull JTable table;
    private final @NonNull UrlEncodedParser model;

    /**
     * The same table is passed to the superclass as the displayed component and is also kept here
     * for later edit commits.
     */
    FormBodyView(@NonNull TransactionRecord transaction, TransactionSide side, @NonNull JTable table, @NonNull UrlEncodedParser model, JPanel trailingComponent) {
        super(transaction, side, table);
        this.table = table;
        this.model = model;
        setTrailingComponent(trailingComponent);
    }

    public final JTable getTable() {
        return table;
    }

    public final UrlEncodedParser getModel() {
        return model;
    }
}
