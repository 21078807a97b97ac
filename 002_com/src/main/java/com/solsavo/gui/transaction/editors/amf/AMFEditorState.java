/*
 * Holds one AMF editor's tree table together with the parsed message it displays, plus the record
 * and side passed to the base state. AMFBodyEditor creates it after parsing and reads both the
 * table and the message back when saving.
 */
package com.solsavo.gui.transaction.editors.amf;

import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.transaction.editing.BaseEditorState;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.elnera.AmfMessage;

import org.eclipse.jdt.annotation.NonNull;

class AMFEditorState extends BaseEditorState {

    private final @NonNull JTreeTable treeTable;

    private final @NonNull AmfMessage message;

    AMFEditorState(final @NonNull TransactionRecord job, final TransactionSide side, final @NonNull JTreeTable treeTable,
                   final @NonNull AmfMessage message) {
        super(job, side, treeTable);
        this.treeTable = treeTable;
        this.message = message;
    }

    /**
     * @return the treeTable
     */
    public final JTreeTable getTreeTable() {
        return treeTable;
    }

    /**
     * @return the message
     */
    public final AmfMessage getMessage() {
        return message;
    }
}
