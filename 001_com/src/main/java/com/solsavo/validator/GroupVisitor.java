/*
 * Sends visitors to visitRequest and passes each validation transaction on to the host node
 * returned for its recorded exchange.
 */
package com.solsavo.validator;

import com.solsavo.model.ModelVisitor;
import com.solsavo.model.Session2;

public class GroupVisitor extends Session2 {

	@Override
	public final void accept(ModelVisitor visitor) {
		visitor.visitRequest(this);
	}

	public final void visitTransaction(ValidationTransaction transaction) {
		getOrCreateHostNode(transaction.getTransaction()).visitTransaction(transaction);
	}
}
