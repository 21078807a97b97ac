package com.solsavo.validator;

import com.solsavo.model.ModelVisitor;
import com.solsavo.model.Session2;

/**
 * Extension of the session that dispatches validated transactions to their
 * respective domains.
 *
 */
public class ValidatorVisitor extends Session2 {

    @Override
    public final void accept(ModelVisitor visitor) {
        visitor.visit(this);
    }

    public final void visit(ValidatedTransaction transaction) {
        // Routes the transaction to the host node of its underlying transaction, found through the
        // inherited findHost.
        findHost(transaction.getTransaction()).visit(transaction);
    }
}
