/*
 * Compiles the given text once as a case-insensitive regular expression and accepts a node when
 * the pattern occurs anywhere in its toString. Pattern.compile throws PatternSyntaxException if
 * the text is not a valid pattern.
 */
package com.solsavo.gui.session;

import com.solsavo.model.ModelNode2;
import com.solsavo.model.NodePredicate;

import java.util.Objects;
import java.util.regex.Pattern;

import org.eclipse.jdt.annotation.NonNull;

final class RegexTextFilter implements NodePredicate {
	private final Pattern pattern;
	private String patternText;

	RegexTextFilter(AbstractSessionFrame frame, String patternText) {
		this.patternText = patternText;
		Objects.requireNonNull(frame);
		this.pattern = Pattern.compile(this.patternText, Pattern.CASE_INSENSITIVE);
	}

	@Override
	public final boolean matches(@NonNull ModelNode2 node) {
		return this.pattern.matcher(node.toString()).find();
	}
}
