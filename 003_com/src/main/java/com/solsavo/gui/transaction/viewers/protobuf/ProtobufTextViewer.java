/*
 * Concrete text viewer that renders parsed protobuf messages into a plain-text syntax pane. The
 * public constructor makes it read-only, and the protected one lets subclasses turn on editing.
 */
package com.solsavo.gui.transaction.viewers.protobuf;

import com.solsavo.gui.find.FindCandidate;
import com.solsavo.gui.transaction.editors.protobuf.ProtobufTreeEditorState;
import com.solsavo.gui.transaction.editors2.SyntaxEditorPane;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;

import org.eclipse.jdt.annotation.NonNull;

public class ProtobufTextViewer extends AbstractProtobufTextViewer<@NonNull ProtobufTreeEditorState> {

    // INSTANCE MEMBERS
    
    private final boolean editable;

    // CONSTRUCTORS

    public ProtobufTextViewer() {
        this(false);
    }

    protected ProtobufTextViewer(boolean editable) {
        super(ProtobufTreeEditorState.class);
        
        this.editable = editable;
    }

    
    // ACCESSORS

    @Override
    public final Integer matchScore(final @NonNull FindCandidate candiate) {
        // Returns a score of 0 for find candidates of type 2 or 8 and null for every other type,
        // so only those two types match this viewer.
        return (candiate.getType() == 2
            || candiate.getType() == 8) ? 0 : null;
    }

    // IMPLEMENTATION
    
    @Override
    protected final ProtobufTreeEditorState createViewer(@NonNull ParseResult parseResult,
        @NonNull TransactionRecord transaction, @NonNull TransactionSide side) {
        TransactionSide currentSide = side;
        TransactionRecord currentTransaction = transaction;
        ParseResult pr = parseResult;
        
        // The pane gets the formatted messages as text/plain, and the ParseResult is kept with it
        // in the editor state.
        return new ProtobufTreeEditorState(new SyntaxEditorPane(currentTransaction, currentSide, editable, formatMessages(pr.getMessages()), "text/plain"), pr);
    }
}
