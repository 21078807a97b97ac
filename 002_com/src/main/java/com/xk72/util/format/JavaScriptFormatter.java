/*
 * Normalizes every line break to a newline and other whitespace to plain spaces, then beautifies
 * the script with tab indentation; null input returns null.
 */
package com.xk72.util.format;

import io.beautifier.javascript.JavaScriptBeautifier;

import java.util.regex.Pattern;

public final class JavaScriptFormatter {
	private static final Pattern lineBreakPattern= Pattern.compile("\\R");
	/**
	 * Matches any Unicode whitespace except newline, so line breaks survive the space replacement.
	 */
	private static final Pattern whitespacePattern= Pattern.compile("[^\\S\\n]", Pattern.UNICODE_CHARACTER_CLASS);

	public static String beautify2(String text) {
		if (text == null)
			return null;

		text= lineBreakPattern.matcher(text).replaceAll("\n");
		text= whitespacePattern.matcher(text).replaceAll(" ");
		return new JavaScriptBeautifier(text, JavaScriptBeautifier.options().indent_with_tabs(Boolean.TRUE).build()).beautify();
	}
}
