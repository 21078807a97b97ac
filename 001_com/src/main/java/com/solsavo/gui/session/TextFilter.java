/*
 * Accepts a node whose toString text contains the given text, ignoring case by lower-casing both
 * sides with the default locale.
 */
package com.solsavo.gui.session;

import com.solsavo.model.ModelFilter;
import com.solsavo.model.ModelNode2;

import org.eclipse.jdt.annotation.NonNull;

final class TextFilter implements ModelFilter {
	private final String lowerCaseText;
	private String text;
	private AbstractSessionFrame frame;
	
	TextFilter(AbstractSessionFrame frame, String text) {
		this.frame = frame;
		this.text = text;
		// Lower-cased once here so each accepts call lowers only the node text.
		this.lowerCaseText = this.text.toLowerCase();
	}

	@Override
	public final boolean accepts(@NonNull ModelNode2 node) {
		return (node.toString().toLowerCase().indexOf(lowerCaseText) >= 0);
	}
}
