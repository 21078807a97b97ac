/*
 * Case-insensitive substring predicate over a node's string form: the search text is lowercased
 * once in the constructor, and each node's toString is lowercased before the indexOf test.
 */
package com.solsavo.gui.session;

import com.solsavo.model.ModelNode2;
import com.solsavo.model.NodePredicate;

import java.util.Objects;

import org.eclipse.jdt.annotation.NonNull;

final class ContainsTextFilter implements NodePredicate {
	private final String lowercaseText;
	private String text;

	ContainsTextFilter(AbstractSessionFrame frame, String text) {
		this.text = text;
		Objects.requireNonNull(frame);
		this.lowercaseText = this.text.toLowerCase();
	}

	@Override
	public final boolean matches(@NonNull ModelNode2 node) {
		// For example, the text "Api" matches a node shown as "GET /API/v1".
		if (node.toString().toLowerCase().indexOf(this.lowercaseText) >= 0) {
			return true;
		}

		return false;
	}
}
