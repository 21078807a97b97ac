/*
 * Notes tab that shows the notes text of the first given transaction record in a styled,
 * scrollable text area. Edits in the text area are reported to a ViewerDocumentListener built with
 * this viewer. clear drops the record and empties the text.
 */
package com.solsavo.gui.transaction;

import com.solsavo.gui.utils.UIUtils;
import com.solsavo.model.TransactionRecord;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import lombok.Getter;

import org.eclipse.jdt.annotation.NonNull;

public final class NotesViewer implements ContentView {
    @Getter
    private final @NonNull JComponent component;

    final JTextArea textArea = new JTextArea();

    TransactionRecord transaction;

    public NotesViewer() {
        textArea.getDocument().addDocumentListener(new ViewerDocumentListener(this));
        UIUtils.styleTextComponent(textArea);
        JScrollPane scroller = new JScrollPane(textArea);
        UIUtils.makeScrollPaneTransparent(scroller);
        scroller.putClientProperty("com.solsavo.gui.transaction.TransactionViewerPanel", this);
        component = scroller;
    }

    @Override
    public final void setTransactions(com.solsavo.model.@NonNull ModelNode2 @NonNull [] transactions) {
        // Only the first node is used, and it must be a TransactionRecord.
        transaction = (TransactionRecord) transactions[0];
        // An empty array throws an index exception, and a node of another type a
        // ClassCastException, before the text changes.
        textArea.setText(transaction.getNotes());
    }

    @Override
    public final void clear() {
        // The record is dropped before the text is emptied, so document events raised by setText
        // find no current record.
        transaction = null;
        textArea.setText("");
    }

    @Override
    public final @NonNull String getTitle() {
        return "Notes";
    }
}
