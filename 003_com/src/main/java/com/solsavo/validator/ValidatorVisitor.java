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
        // Files the validated transaction under the host/path node of its underlying transaction
        // (created on first use by the inherited findHost), as the session files a recorded one.
        findHost(transaction.getTransaction()).addChild(transaction);
        setDirty(true);
    }
}
