/*
 * Accepts transaction records and transaction pairs that are not tunnels, judging a pair by its
 * wrapped transaction; every other node type is rejected.
 */
package com.solsavo.gui.session;

import com.solsavo.model.ModelNode2;
import com.solsavo.model.NodePredicate;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionPair;

import org.eclipse.jdt.annotation.NonNull;

final class ReadyTransactionFilter implements NodePredicate {
    /** {@inheritDoc} */
    @Override
    public final boolean matches(final @NonNull ModelNode2 node) {
        if (node instanceof TransactionRecord) {
            return !((TransactionRecord)node).isTunnel();
        } else if (node instanceof TransactionPair) {
            return !((TransactionPair)node).getTransaction().isTunnel();
        } else {
            return false;
        }
    }
}
