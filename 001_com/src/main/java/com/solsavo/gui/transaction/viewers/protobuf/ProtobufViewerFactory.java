/*
 * Creates plain-text viewers for parsed protobuf messages, pairing each viewer with its parse
 * result in a ProtocolBuffersEditorContext.
 */
package com.solsavo.gui.transaction.viewers.protobuf;

import com.solsavo.gui.find.SearchHit;
import com.solsavo.gui.transaction.editors.protobuf.ProtocolBuffersEditorContext;
import com.solsavo.gui.transaction.editors2.SyntaxTextViewer;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;

import org.eclipse.jdt.annotation.NonNull;

/**
 * This class is responsible for creating viewers to handle Protocol Buffers messages.
 */
public class ProtobufViewerFactory extends AbstractProtobufTextViewer<@NonNull ProtocolBuffersEditorContext> {
    /**
     * False from the public constructor; subclasses pass their own value through the protected one
     * and it reaches SyntaxTextViewer.
     */
    private final boolean raw;
    
    public ProtobufViewerFactory() {
        this(false);
    }
    
    protected ProtobufViewerFactory(final boolean raw) {
        super(ProtocolBuffersEditorContext.class);
        this.raw = raw;
    }

    @Override
    public final Integer findMatch(@NonNull final SearchHit query) {
        // Only flag values exactly 2 or 8 match, at 0; a value with both bits, 10, is neither and
        // gives null.
        if (query.getFlags() != 2 && query.getFlags() != 8) {
            return null;
        } else {
            return 0;
        }
    }
    
    @Override
    protected final ProtocolBuffersEditorContext viewMessage(@NonNull final ParseResult result, @NonNull final TransactionRecord exchange, @NonNull final TransactionSide side) {
        // All parsed messages are formatted into one text shown as text/plain.
        return new ProtocolBuffersEditorContext(new SyntaxTextViewer(exchange, side, raw, formatMessages(result.getMessages()), "text/plain"), result);
    }
}
