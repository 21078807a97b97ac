/*
 * Holds one AMF editing session: the transaction side, the tree table shown for it (also passed to
 * the base as its component) and the parsed message that is later serialized back into the body.
 */
package com.solsavo.gui.transaction.editors.amf;

import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.transaction.editors2.ComponentViewer;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.elnera.AmfMessage;

import org.eclipse.jdt.annotation.NonNull;

class AMFEditorState
extends ComponentViewer {
    private final @NonNull JTreeTable table;
    private final @NonNull AmfMessage message;

    AMFEditorState(@NonNull TransactionRecord transaction, TransactionSide side, @NonNull JTreeTable table, @NonNull AmfMessage message) {
        super(transaction, side, table);
        this.table = table;
        this.message = message;
    }

    public final JTreeTable getTable() {
        return this.table;
    }

    public final AmfMessage getMessage() {
        return this.message;
    }
}
