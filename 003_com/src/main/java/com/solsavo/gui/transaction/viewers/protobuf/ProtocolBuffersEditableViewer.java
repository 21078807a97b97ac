/*
 * Tree viewer whose view of a parse result is an editor context. viewMessage builds a
 * ProtobufTreeModel from the result and wraps it in a tree body viewer. That viewer is handed to
 * ProtocolBuffersEditorContext together with the record, the side and the result.
 */
package com.solsavo.gui.transaction.viewers.protobuf;

import com.solsavo.gui.transaction.editors.protobuf.ProtocolBuffersEditorContext;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;

import org.eclipse.jdt.annotation.NonNull;

public class ProtocolBuffersEditableViewer extends AbstractProtobufTreeViewer<@NonNull ProtocolBuffersEditorContext> {
    protected ProtocolBuffersEditorContext createEditor(@NonNull ParseResult result, @NonNull TransactionRecord trans, @NonNull TransactionSide side) {
        ProtobufTreeModel tree = new ProtobufTreeModel(result);
        return new ProtocolBuffersEditorContext(trans, side, createTreeBodyViewer(tree), result);
    }

    public ProtocolBuffersEditableViewer() {
        // The context class tells the base which viewer type this class produces.
        super(ProtocolBuffersEditorContext.class);
    }

    @Override
    protected ProtocolBuffersEditorContext viewMessage(@NonNull ParseResult result, @NonNull TransactionRecord recordedTransaction, @NonNull TransactionSide side) {
        return createEditor(result, recordedTransaction, side);
    }
}
