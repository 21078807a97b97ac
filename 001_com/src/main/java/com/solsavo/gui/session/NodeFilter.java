package com.solsavo.gui.session;

import com.solsavo.model.ModelFilter;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionPair;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Accepts only a TransactionRecord, or a TransactionPair through its transaction, that matches the
 * colour rule set. Every other node type is rejected.
 */
public final class NodeFilter implements ModelFilter {

    private SessionConfiguration ruleSet;

    public NodeFilter(SessionConfiguration ruleSet) {
        this.ruleSet = ruleSet;
    }

    @Override
    public final boolean accepts(@NonNull ModelNode2 node) {
        if (node instanceof TransactionRecord) {
            return this.matchesTransaction((TransactionRecord) node);
        } else if (node instanceof TransactionPair) {
            // A pair is judged by the transaction it holds, not by the pair node itself.
            return this.matchesTransaction(((TransactionPair) node).getTransaction());
        } else {
            return false;
        }
    }

    private boolean matchesTransaction(TransactionRecord trans) {
        return this.ruleSet.matchesLocation(trans);
    }

}
