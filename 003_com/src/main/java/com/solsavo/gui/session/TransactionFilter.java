package com.solsavo.gui.session;

import com.solsavo.model.ModelNode;
import com.solsavo.model.NodePredicate;
import com.solsavo.model.RecordedTransaction;
import com.solsavo.model.TransactionView;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Accepts transactions and transaction views whose location matches the session configuration. Any
 * other node type is rejected.
 */
final class TransactionFilter implements NodePredicate {
    private SessionConfiguration predicate;

    /**
     * Constructor for TransactionFilter.
     * @param predicate SessionConfiguration
     */
    public TransactionFilter(SessionConfiguration predicate) {
        super();
        this.predicate = predicate;
    }

    /** {@inheritDoc} */
    @Override
    public final boolean matches(final @NonNull ModelNode node) {
        if (node instanceof RecordedTransaction) {
            return acceptTransaction((RecordedTransaction)node);
        } else if (node instanceof TransactionView) {
            // A view is judged by its underlying transaction.
            return acceptTransaction(((TransactionView)node).getTransaction());
        } else {
            return false;
        }
    }

    private boolean acceptTransaction(final RecordedTransaction transaction) {
        return predicate.matchesLocation(transaction);
    }
}
