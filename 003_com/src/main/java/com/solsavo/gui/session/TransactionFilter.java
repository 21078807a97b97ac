/*
 * Accepts records and pairs whose transaction passes the session configuration's location check. A
 * pair is tested by its wrapped transaction, and every other node type is rejected.
 */
package com.solsavo.gui.session;

import com.solsavo.model.ModelNode2;
import com.solsavo.model.NodePredicate;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionPair;

import org.eclipse.jdt.annotation.NonNull;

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
    public final boolean matches(final @NonNull ModelNode2 node) {
        if (node instanceof TransactionRecord) {
            return acceptTransaction((TransactionRecord)node);
        } else if (node instanceof TransactionPair) {
            return acceptTransaction(((TransactionPair)node).getTransaction());
        } else {
            return false;
        }
    }

    private boolean acceptTransaction(final TransactionRecord transaction) {
        // All filtering is delegated to matchesLocation on the stored configuration.
        return predicate.matchesLocation(transaction);
    }
}
