package com.xk72.io;

import java.io.PrintWriter;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Writes XML element by element. A start tag stays open for attributes until content or the end
 * tag follows; an element without content is written as an empty-element tag. With indenting on,
 * each element starts on its own line. The output is flushed when the outermost element ends.
 */
public class TextWriter {
	private final PrintWriter out;
	private final Deque<String> elements = new ArrayDeque<>();
	private boolean indent;
	private String encoding;
	private boolean declarationPending;
	private boolean tagOpen;
	private boolean hasChildElements;
	private boolean hasText;

	public TextWriter(PrintWriter out) {
		this.out = out;
	}

	public void setIndent(boolean indent) {
		this.indent = indent;
	}

	public void setPrettyPrint(boolean prettyPrint) {
		setIndent(prettyPrint);
	}

	/**
	 * The encoding named in the XML declaration.
	 */
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	/**
	 * Asks for an XML declaration, which is written before the first markup, with the encoding set
	 * by then.
	 */
	public void writeXmlDeclaration() {
		declarationPending = true;
	}

	private void writeDeclarationIfPending() {
		if (declarationPending) {
			declarationPending = false;
			out.print("<?xml version=\"1.0\"" + (encoding != null ? " encoding=\"" + encoding + "\"" : "") + "?>");
			if (indent) {
				out.println();
			}
		}
	}

	public void writeDoctype(String rootElement, String systemId) {
		writeDeclarationIfPending();
		out.print("<!DOCTYPE " + rootElement + " SYSTEM \"" + escape(systemId, true) + "\">");
		if (indent) {
			out.println();
		}
	}

	private void closeStartTag() {
		if (tagOpen) {
			out.print('>');
			tagOpen = false;
		}
	}

	private void newLine(int depth) {
		if (indent) {
			out.println();
			for (int i = 0; i < depth; i++) {
				out.print('\t');
			}
		}
	}

	public void startElement(String name) {
		writeDeclarationIfPending();
		closeStartTag();
		if (!elements.isEmpty()) {
			newLine(elements.size());
		}
		out.print('<');
		out.print(name);
		elements.push(name);
		tagOpen = true;
		hasChildElements = false;
		hasText = false;
	}

	/**
	 * Adds an attribute to the element just started; a null value writes nothing.
	 */
	public void attribute(String name, String value) {
		if (value == null) {
			return;
		}
		if (!tagOpen) {
			throw new IllegalStateException("Attribute " + name + " outside a start tag");
		}
		out.print(' ' + name + "=\"" + escape(value, true) + '"');
	}

	public void text(String text) {
		if (text == null) {
			return;
		}
		closeStartTag();
		out.print(escape(text, false));
		hasText = true;
	}

	public void writeText(String text) {
		text(text);
	}

	public void writeValue(String value) {
		text(value);
	}

	/**
	 * Writes text whose line breaks and spacing are kept, as a CDATA section.
	 */
	public void multilineText(String text) {
		if (text == null) {
			return;
		}
		closeStartTag();
		out.print("<![CDATA[" + text.replace("]]>", "]]]]><![CDATA[>") + "]]>");
		hasText = true;
	}

	public void endElement() {
		final String name = elements.pop();
		if (tagOpen) {
			out.print("/>");
			tagOpen = false;
		} else {
			if (hasChildElements && !hasText) {
				newLine(elements.size());
			}
			out.print("</" + name + ">");
		}
		hasChildElements = true;
		hasText = false;
		if (elements.isEmpty()) {
			if (indent) {
				out.println();
			}
			out.flush();
		}
	}

	/**
	 * Writes an element holding only the text; a null value writes nothing.
	 */
	public void writeElement(String name, String value) {
		if (value == null) {
			return;
		}
		startElement(name);
		text(value);
		endElement();
	}

	public void close() {
		out.close();
	}

	private static String escape(String s, boolean attribute) {
		final StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			final char c = s.charAt(i);
			switch (c) {
				case '<':
					sb.append("&lt;");
					break;
				case '>':
					sb.append("&gt;");
					break;
				case '&':
					sb.append("&amp;");
					break;
				case '"':
					sb.append(attribute ? "&quot;" : "\"");
					break;
				default:
					sb.append(c);
			}
		}
		return sb.toString();
	}
}
