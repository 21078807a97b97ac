/*
 * Accepts a node when a case-insensitive regular expression is found in the text of its
 * transaction, or when the navigator reports that the pattern matches the node. A
 * TransactionRecord supplies its own text and a TransactionPair that of its transaction; other
 * nodes rely only on the navigator.
 */
package com.solsavo.gui.session;

import com.solsavo.gui.navigator.NavigatorBase;
import com.solsavo.model.ModelFilter;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionPair;

import java.util.regex.Pattern;

import org.eclipse.jdt.annotation.NonNull;

public final class NodeRegexFilter implements ModelFilter {
	private final Pattern pattern;
	private final NavigatorBase<ModelNode2> navigator;
	
	public NodeRegexFilter(NavigatorBase<ModelNode2> navigator, String regex) {
		this.navigator = navigator;
		// An invalid expression makes Pattern.compile throw PatternSyntaxException, so no filter
		// is created.
		this.pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
	}
	
	@Override
	public final boolean accepts(@NonNull ModelNode2 node) {
		ModelNode2 recordedExchange = (node instanceof TransactionRecord ? (TransactionRecord) node : (node instanceof TransactionPair ? ((TransactionPair) node).getTransaction() : null));
		return ((recordedExchange == null ? false : this.pattern.matcher(recordedExchange.toString()).find()) || this.navigator.matchesPattern(pattern, node));
	}
}
