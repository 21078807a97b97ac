package com.solsavo.gui.transaction;

import com.solsavo.gui.utils.UIUtils;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.TransactionRecord;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import lombok.Getter;

import org.eclipse.jdt.annotation.NonNull;

/** Editor component for viewing recordedExchanges notes.
 */
public final class NotesViewerPanel implements TransactionPane {

    final JTextArea textArea = new JTextArea();
    TransactionRecord transaction;
    private final @Getter @NonNull JComponent component;

    public NotesViewerPanel() {
        // The listener receives this panel so it can reach the current exchange.
        textArea.getDocument().addDocumentListener(new EditorDocumentListener(this));
        UIUtils.styleTextComponent(textArea);
        JScrollPane pane;
        UIUtils.makeScrollPaneTransparent(pane = new JScrollPane(textArea));
        // Lets code holding only the scroll pane find this panel.
        pane.putClientProperty("com.solsavo.gui.transaction.TransactionViewerPanel", this);
        component = pane;
    }

    @Override
    public final void setModels(@NonNull ModelNode2[]  transactions) {
        // Only the first model is shown. An empty array throws, and a model that is not a
        // TransactionRecord throws ClassCastException.
        TransactionRecord record = (TransactionRecord) transactions[0];
        // setText fires document events, so no exchange is set while notes are loaded.
        transaction = null;
        textArea.setText(record.getNotes());
        transaction = record;
    }

    @Override
    public final void clear() {
        // Cleared before setText(""), so the document events from emptying the area happen with no
        // exchange set.
        transaction = null;
        textArea.setText("");
    }

    @Override
    public final @NonNull String getTitle() {
        return "Notes";
    }
}
