/*
 * Text viewer that compares a transaction's body with the record stored under its Transaction.Diff
 * attribute. Each record is parsed with its own resolved parameters, printed with formatMessages
 * and split into lines. The two line arrays are diffed, and the result is shown in a DiffListPanel
 * wrapped in a ComponentViewer.
 */
package com.solsavo.gui.transaction.viewers.protobuf;

import com.solsavo.gui.transaction.editors2.ComponentViewer;
import com.solsavo.gui.transaction.diff.DiffListPanel;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewerException;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;

import java.util.List;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;
import org.incava.util.diff.Diff;

public final class ProtocolBuffersDiffViewer extends AbstractProtobufTextViewer<@NonNull ComponentViewer> {
    @Override
    public final boolean canView(@NonNull TransactionRecord transaction, @NonNull TransactionSide side) {
        // The compared record must exist, and both records must pass the base protobuf check for
        // the same side.
        TransactionRecord diff = (TransactionRecord) transaction.getAttribute("Transaction.Diff");
        if (diff == null || !super.canView(diff, side) || !super.canView(transaction, side)) {
            return false;
        }
        return true;
    }

    public ProtocolBuffersDiffViewer() {
        super(ComponentViewer.class);
    }

    private ComponentViewer createDiffViewer(@NonNull TransactionRecord transaction, @NonNull TransactionSide side) throws TransactionViewerException {
        try {
            TransactionRecord diff = (TransactionRecord) transaction.getAttribute("Transaction.Diff");
            // The current transaction forms the left column and the diff record the right, each
            // using parameters from its own headers or viewer setting.
            ParseResult lParsed = parseMessage(transaction, side, resolveMessageParams(transaction, side));
            if (lParsed == null) {
                return null;
            }
            ParseResult rParsed = parseMessage(diff, side, resolveMessageParams(diff, side));
            if (rParsed == null) {
                return null;
            }
            String[] left = formatMessages(lParsed.getMessages()).split("\n");
            String[] right = formatMessages(rParsed.getMessages()).split("\n");
            // The comparison is line by line, so a change inside one field shows up as a changed
            // line.
            List diffs = new Diff<>(left, right).diff();
            DiffListPanel diffViewPanel = new DiffListPanel();
            diffViewPanel.showDiff(left, right, diffs);
            return new ComponentViewer(transaction, side, diffViewPanel.getComponent());
        } catch (Exception e) {
            // Any failure, including one rethrown from parseMessage, is wrapped so that callers
            // see a single exception type.
            throw new TransactionViewerException(e);
        }
    }

    @Override
    protected final @Nullable ComponentViewer viewMessage(@NonNull ParseResult parseResult, @NonNull TransactionRecord transaction, TransactionSide side) {
        throw new UnsupportedOperationException("Unimplemented method 'viewMessage'");
    }

    @Override
    protected final ComponentViewer createViewer(@NonNull TransactionRecord transaction, @NonNull TransactionSide side) throws TransactionViewerException {
        // The base createViewer is bypassed, so no error text or customised-settings notice is set
        // on this viewer.
        return createDiffViewer(transaction, side);
    }
}
