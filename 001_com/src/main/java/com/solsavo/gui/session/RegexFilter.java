/*
 * Accepts a node when a case-insensitive regular expression is found anywhere in its toString
 * text; the expression does not have to match the whole text.
 */
package com.solsavo.gui.session;

import com.solsavo.model.ModelFilter;
import com.solsavo.model.ModelNode2;

import java.util.regex.Pattern;

import org.eclipse.jdt.annotation.NonNull;

final class RegexFilter implements ModelFilter {
	private String regex;
	private final Pattern pattern;
	private AbstractSessionFrame frame;
	
	RegexFilter(AbstractSessionFrame frame, String text) {
		this.frame = frame;
		this.regex = text;
		// An invalid expression throws PatternSyntaxException from this constructor.
		this.pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
	}
	
	@Override
	public final boolean accepts(@NonNull ModelNode2 node) {
		return this.pattern.matcher(node.toString()).find();
	}
}
