/*
 * Wraps either a tree-table viewer or a text editor as the delegate, and carries the ParseResult
 * that the save code needs to rebuild the body. The tree constructor also keeps the JTreeTable,
 * while the text constructor leaves it null. As a result getTreeTable suits only the tree path and
 * getComponentText only the text path.
 */
package com.solsavo.gui.transaction.editors.protobuf;

import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.transaction.editors2.DelegatingViewer;
import com.solsavo.gui.transaction.editors2.TextEditorBase;
import com.solsavo.gui.transaction.editors2.TreeTableViewer;
import com.solsavo.gui.transaction.viewers.protobuf.ParseResult;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class ProtocolBuffersEditorContext extends DelegatingViewer
{
    /**
     * Null when the context is built around a text editor.
     */
    private final @Nullable JTreeTable treeTable;
    private final @NonNull ParseResult messageType;

    public ProtocolBuffersEditorContext(@NonNull final TransactionRecord transaction, final TransactionSide side, @NonNull final JTreeTable treeTable, @NonNull final ParseResult messageType)
    {
        super(new TreeTableViewer(transaction, side, treeTable));
        this.treeTable = treeTable;
        this.messageType = messageType;
    }

    public ProtocolBuffersEditorContext(@NonNull final TextEditorBase textEditor, @NonNull final ParseResult messageType)
    {
        super(textEditor);

        this.treeTable = null;
        this.messageType = messageType;
    }

    public final JTreeTable getTreeTable()
    {
        return treeTable;
    }

    /**
     * The current text of the wrapped text editor; only the text path may call this.
     */
    public final String getComponentText()
    {
        // Casts the delegate, so calling this on a context built around a tree table throws
        // ClassCastException.
        return ((TextEditorBase) this.delegate).getComponentText();
    }

    public final @NonNull ParseResult getMessageType()
    {
        return messageType;
    }
    
    /**
     * Returns the delegate's dirty flag. Any delegate other than a TreeTableViewer or
     * TextEditorBase raises IllegalStateException instead.
     */
    public final boolean isEditable()
    {
        if (this.delegate instanceof TreeTableViewer)
        {
            final TreeTableViewer viewer = (TreeTableViewer) this.delegate;
            return viewer.isDirty();
        }
        else if (this.delegate instanceof TextEditorBase)
        {
            final TextEditorBase editor = (TextEditorBase) this.delegate;
            return editor.isDirty();
        }
        else
        {
            throw new IllegalStateException("Unsupported wrapped type: " + this.delegate.getClass().getName());
        }
    }
}
