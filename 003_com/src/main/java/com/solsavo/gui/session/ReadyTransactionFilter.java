package com.solsavo.gui.session;

import com.solsavo.model.ModelNode;
import com.solsavo.model.NodePredicate;
import com.solsavo.model.RecordedTransaction;
import com.solsavo.model.TransactionView;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Accepts transactions and views whose transaction is not a tunnel. Any other node type is
 * rejected.
 */
final class ReadyTransactionFilter implements NodePredicate {
    /** {@inheritDoc} */
    @Override
    public final boolean matches(final @NonNull ModelNode node) {
        if (node instanceof RecordedTransaction) {
            return !((RecordedTransaction)node).isTunnel();
        } else if (node instanceof TransactionView) {
            return !((TransactionView)node).getTransaction().isTunnel();
        } else {
            return false;
        }
    }
}
