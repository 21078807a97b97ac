/*
 * Case-insensitive regular-expression predicate for navigator items. A node matches if the pattern
 * occurs in the text of its transaction, or if the navigator's own pattern test accepts it.
 */
package com.solsavo.gui.session;

import com.solsavo.gui.navigator.NavigatorBase;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.NodePredicate;
import com.solsavo.model.RecordedTransaction;
import com.solsavo.model.TransactionView;

import java.util.regex.Pattern;

import org.eclipse.jdt.annotation.NonNull;

final class NavigatorRegexFilter implements NodePredicate {
	private final NavigatorBase<ModelNode2> navigator;

	private final Pattern pattern;

	public NavigatorRegexFilter(NavigatorBase<ModelNode2> navigator, String pattern) {
		super();
		this.navigator = navigator;
		this.pattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
	}

	@Override
	public final boolean matches(@NonNull ModelNode2 node) {
		// A recorded transaction is tested as itself and a transaction view through the
		// transaction it wraps. Any other node relies only on the navigator test.
		ModelNode2 filterNode = null;
		if (node instanceof RecordedTransaction) {
			filterNode = (RecordedTransaction) node;
		} else if (node instanceof TransactionView) {
			filterNode = ((TransactionView) node).getTransaction();
		}

		// find() accepts a match anywhere, so the pattern "json" matches text containing
		// "application/json".
		return (filterNode != null && pattern.matcher(filterNode.toString()).find())
				|| navigator.matchesPattern(pattern, node);
	}
}
