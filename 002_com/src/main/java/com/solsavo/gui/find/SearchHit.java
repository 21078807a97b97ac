package com.solsavo.gui.find;

import com.solsavo.model.ModelNode2;
import com.solsavo.model.ModelVisitor;
import com.xk72.common.net.Location;
import com.xk72.util.HtmlEscaper;

import lombok.Getter;

import org.eclipse.jdt.annotation.NonNull;

public class SearchHit extends ModelNode2 {

	/**
	 * A bitmask indicating what section of the transaction the hit was found in
	 * <p>
	 * Examples include 1 for request header, 2 for request body, but those flags
	 * are not included in the same instance because the hit searching loop creates
	 * a separate instance for each matched section
	 */
	@Getter
	private final int flags;
	/**
	 * Declares the start offset of the pattern text in the text found in the hit
	 * section
	 * <p>
	 * The start offset is also used to sort the hits of a section
	 */
	@Getter
	private final int start;
	/**
	 * Declares the end offset of the pattern text in the text found in the hit
	 * section
	 */
	@Getter
	private final int end;
	/**
	 * Length of the text from the hit section
	 * <p>
	 * Used to tell whether the suffix was cut off before the end of the section
	 * text
	 */
	private final int textLength;
	private final String prefix;
	private final String matchText;
	private final String suffix;

	/**
	 * Example: text length 100, start 25, end 30 gives prefix 15..25, match 25..30, suffix 30..40.
	 * Offsets are raw indexes, but the stored strings are HTML-escaped, so they can be longer than
	 * the window.
	 */
	public SearchHit(ModelNode2 parent, int flags, int start, int end, String text) {
		this.parent = parent;
		this.flags = flags;
		this.start = start;
		this.end = end;
		this.textLength = text.length();
		final int TEXT_WINDOW = 20;
		StringBuilder sb = new StringBuilder(TEXT_WINDOW);
		/*
		 * The prefix covers up to 10 characters of the section text preceding the
		 * matched substring
		 */
		if (this.start > TEXT_WINDOW / 2) {
			this.prefix = extractText(text, this.start - TEXT_WINDOW / 2, this.start, sb);
		} else {
			this.prefix = extractText(text, 0, this.start, sb);
		}
		/*
		 * Check if the length of the hit section text that matches the user's input is
		 * above 20 characters
		 */
		if (this.end - this.start > TEXT_WINDOW) {
			/*
			 * If it is, the matched text is cut to 20 characters and no suffix is shown
			 */
			this.matchText = extractText(text, start, start + TEXT_WINDOW, sb).intern();
			this.suffix = "";
			return;
		}
		// Interned because many hits share the same matched text.
		this.matchText = extractText(text, start, end, sb).intern();
		/*
		 * The suffix covers up to 10 characters of the section text following the
		 * matched substring
		 */
		if (this.end + TEXT_WINDOW / 2 < textLength) {
			this.suffix = extractText(text, end, end + TEXT_WINDOW / 2, sb);
		} else {
			this.suffix = extractText(text, end, text.length(), sb);
		}
	}

	@Override
	public final void accept(ModelVisitor visitor) {
	}

	public final @NonNull ModelNode2 getParentNode() {
		final ModelNode2 parentNodeRef;
		if ((parentNodeRef = parent) != null) {
			return parentNodeRef;
		}
		// Throws rather than returning null, to keep the @NonNull contract.
		throw new NullPointerException("ModelNodeHit doesn't have a parent");
	}

	/**
	 * Constructs a String from a Stringbuilder from each character from a string,
	 * escaping it and appending the escaped character to the Stringbuilder
	 * 
	 * @param text             string from which characters will be escaped and then
	 *                         added to the StringBuilder
	 * @param from             offset to extract characters
	 * @param to               offset to stop extracting characters
	 * @param embeddedTextSpec the reused StringBuilder, cleared before use
	 * @return the escaped characters between the two offsets
	 */
	private static String extractText(String text, int from, int to, StringBuilder embeddedTextSpec) {
		embeddedTextSpec.setLength(0);
		for (int i = from; i < to; i++) {
			HtmlEscaper.appendEscaped(text.charAt(i), embeddedTextSpec);
		}
		return embeddedTextSpec.toString();
	}

	/**
	 * Builds a string representation of the hit with HTML for the tree cell
	 * renderer to display
	 * 
	 * @return an HTML string
	 */
	@Override
	public String toString() {
		StringBuilder s = new StringBuilder("<html>");
		switch (flags) {
		// Matches to a node's request header
		case 1:
			s.append("Request Header");
			break;
		// Matches to a node's request body
		case 2:
			s.append("Request Body");
			break;
		// Matches to a node's response header
		case 4:
			s.append("Response Header");
			break;
		// Matches to a node's response body
		case 8:
			s.append("Response Body");
			break;
		// Matches to a node's request URL
		case 16:
			s.append("Request URL");
			break;
		default:
			break;
		}
		s.append(":");
		s.append(start);
		s.append("&nbsp;&nbsp;&nbsp;<i>");
		/*
		 * The prefix was cut off before the start of the section text, so it is marked
		 * with an ellipsis
		 */
		if (start > 10) {
			s.append("...&nbsp;");
		}
		s.append(prefix);
		// inline styling highlights the matched text
		s.append("<b style='background-color: #ff8888;'>");
		s.append(matchText);
		s.append("</b>");
		s.append(suffix);
		/*
		 * Mark with an ellipsis if the matched text was truncated or the suffix ended
		 * before the end of the section text
		 */
		if (end - this.start > 20 || end + 10 < textLength) {
			s.append("&nbsp;...");
		}
		s.append("</i>");
		s.append("</html>");
		return s.toString();
	}

	@Override
	public final Location getLocation() {
		// Hits are leaves with no location of their own, so these tree operations are unsupported.
		throw new UnsupportedOperationException();
	}

	@Override
	public final synchronized void addChild(@NonNull ModelNode2 child) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final synchronized boolean removeChild(@NonNull ModelNode2 child) {
		throw new UnsupportedOperationException();
	}

}
