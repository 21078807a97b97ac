/*
 * Tree-table viewer panel for a multipart body that also keeps the parser behind the table, so
 * callers can reach the parsed parts through getBody.
 */
package com.solsavo.gui.transaction.viewers.multipart;

import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.transaction.editors2.TreeTableViewer;
import com.solsavo.lib.multipart.MultipartParser;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;

import org.eclipse.jdt.annotation.NonNull;

public class MultipartViewerPanel extends TreeTableViewer {

    /**
     * This is the same parser instance that MultipartBodyViewer uses as the table model's root.
     */
    private final @NonNull MultipartParser body;

    public MultipartViewerPanel(@NonNull TransactionRecord transaction, TransactionSide side, @NonNull JTreeTable treeTable, @NonNull MultipartParser body) {
        super(transaction, side, treeTable);
        this.body = body;
    }

    public final MultipartParser getBody() {
        return body;
    }

}
