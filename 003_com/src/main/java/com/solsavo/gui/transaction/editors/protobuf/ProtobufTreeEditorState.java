/*
 * Wraps one of two viewers for a protobuf body and keeps the parse result beside it, plus the tree
 * table when there is one. The first constructor builds a TreeTableViewer around the given table.
 * The second takes a ready text viewer and leaves the table null. isNested asks whichever delegate
 * was wrapped whether it holds edits.
 */
package com.solsavo.gui.transaction.editors.protobuf;

import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.transaction.editors2.DelegatingViewer;
import com.solsavo.gui.transaction.editors2.TextComponentViewer;
import com.solsavo.gui.transaction.editors2.TreeTableViewer;
import com.solsavo.gui.transaction.viewers.protobuf.ParseResult;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class ProtobufTreeEditorState extends DelegatingViewer {
    /**
     * Null when the text-viewer constructor was used, so getTable returns null in that case and
     * callers needing the table must have used the other constructor.
     */
    private final @Nullable JTreeTable table;
    private final @NonNull ParseResult viewer;

    public ProtobufTreeEditorState(@NonNull final TransactionRecord transaction, final TransactionSide side, @NonNull final JTreeTable table, @NonNull final ParseResult viewer) {
        super(new TreeTableViewer(transaction, side, table));
        this.table = table;
        this.viewer = viewer;
    }

    public ProtobufTreeEditorState(@NonNull TextComponentViewer analyze, @NonNull ParseResult viewer) {
        super(analyze);
        this.table = null;
        this.viewer = viewer;
    }

    public final JTreeTable getTable() {
        return table;
    }

    public final @NonNull ParseResult getViewer() {
        return viewer;
    }

    /**
     * Returns the tree-table delegate's dirty flag or the text delegate's changed flag. Any other
     * delegate type throws IllegalStateException.
     */
    public final boolean isNested() {
        if (this.delegate instanceof TreeTableViewer) {
            return ((TreeTableViewer) this.delegate).isDirty();
        }
        else if (this.delegate instanceof TextComponentViewer) {
            return ((TextComponentViewer) this.delegate).isChanged();
        }
        else {
            throw new IllegalStateException("Unsupported wrapped type: " + this.delegate.getClass().getName());
        }
    }

}
