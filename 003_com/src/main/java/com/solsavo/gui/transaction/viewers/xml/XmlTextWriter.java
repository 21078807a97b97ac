/*
 * Rebuilds XML text from SAX events as an indented string in output, one tab per open element. The
 * stack holds one entry per element still open, and its size gives the indent. tagOpen holds back
 * the ">" of a start tag so that an element with no content is written as "<b />". For example,
 * <a><b/></a> comes out as "<a>", a tab-indented "<b />" line, then "</a>".
 */
package com.solsavo.gui.transaction.viewers.xml;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;

final class XmlTextWriter extends DefaultHandler implements LexicalHandler {

	StringBuilder output = new StringBuilder();
	private final Stack<Boolean> openElements = new Stack<Boolean>();
	/**
	 * True while a start tag has been written without its ">", meaning the current element has no
	 * content yet.
	 */
	private boolean tagOpen;
	/**
	 * Whether the last text chunk ended in whitespace, so that the next chunk is separated from it
	 * by one space.
	 */
	private boolean trailingSpace;
	/**
	 * Whether the current element holds non-blank text. If so, its end tag stays on the same line.
	 */
	private boolean hasText;
	private boolean inDtd = false, inCdata = false;

	XmlTextWriter(final RawTextViewer viewer) {
		super();
	}

	@Override
	public final void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public final void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public final void startElement(final String namespaceURI, final String localName, final String qName, final Attributes attr) {
		closeStartTag();
		if (output.length() > 0) {
			output.append('\n');
		}
		writeIndent();
		// The indent is written before the push, so the root gets no tab and its children get one.
		openElements.push(Boolean.FALSE);

		output.append("<");
		output.append(qName);

		for (int i = 0; i < attr.getLength(); i++) {
			output.append(" ");
			output.append(attr.getQName(i));
			output.append("=\"");
			output.append(attr.getValue(i));
			output.append("\"");
		}

		tagOpen = true;
		trailingSpace = false;
		hasText = false;
	}

	private void writeIndent() {
		for (int i = openElements.size() - 1; i >= 0; i--) {
			output.append('\t');
		}
	}

	private void writeIndented(final String string) {
		int lastPosition = 0;
		// Text after each newline goes on a new line at the current indent, with its leading
		// whitespace removed: "x\n   y" becomes "x", a newline, the tabs, then "y".
		for (int position = string.indexOf('\n'); position != -1; position = string.indexOf('\n', lastPosition)) {
			output.append(string.substring(lastPosition, position));
			output.append('\n');
			writeIndent();

			for (lastPosition = position + 1; lastPosition < string.length() && Character.isWhitespace(string.charAt(lastPosition)); lastPosition++) {
				// skip preceding whitespace
			}
		}

		output.append(string.substring(lastPosition));
	}

	@Override
	public final void endElement(final String namespaceURI, final String localName, final String qName) {
		// Popping restores the parent's tagOpen value, which is always false because startElement
		// pushes FALSE.
		final boolean wasTagOpen = tagOpen;
		if (!openElements.isEmpty()) {
			tagOpen = openElements.pop().booleanValue();
		}

		// An element whose start tag is still open had no content and is closed with " />".
		// Otherwise the end tag goes on its own line unless the element held text.
		if (!wasTagOpen) {
			if (!hasText) {
				output.append('\n');
				writeIndent();
			}
			output.append("</");
			output.append(qName);
			output.append(">");
		} else {
			output.append(" />");
		}

		trailingSpace = false;
		hasText = false;
	}

	@Override
	public final void processingInstruction(final String target, final String data) {
		closeStartTag();
		if (output.length() > 0) {
			output.append('\n');
		}
		output.append("<?" + target + " " + (data != null ? data : "") + "?>");
	}

	private void closeStartTag() {
		if (tagOpen) {
			output.append(">");
			tagOpen = false;
		}
	}

	@Override
	public final void characters(final char[] ch, final int start, final int length) {
		String s;

		if ((s = new String(ch, start, length)).length() == 0) {
			return;
		}
		closeStartTag();

		// A chunk that starts with a character at or below space, or follows one that ended that
		// way, is joined with a single space.
		if (trailingSpace || s.charAt(0) <= ' ') {
			output.append(' ');
		}

		if (!inCdata) {
			// Outside CDATA the chunk is trimmed, and trailingSpace remembers the trimmed end.
			// Inside CDATA the text is kept as given, apart from re-indenting its lines.
			final String trimmed = s.trim();
			writeIndented(trimmed);
			trailingSpace = s.length() > 0 && s.charAt(s.length() - 1) <= ' ';
			hasText |= trimmed.length() > 0;
		} else {
			writeIndented(s);
			trailingSpace = false;
		}
	}

	@Override
	public final void ignorableWhitespace(final char[] ch, final int start, final int length) {
	}

	@Override
	public final void comment(final char[] ch, final int start, final int length) {
		// Comments inside the DTD are skipped.
		if (!inDtd) {
			closeStartTag();
			if (output.length() > 0) {
				output.append('\n');
			}
			writeIndent();
			output.append("<!--");
			writeIndented(new String(ch, start, length));
			output.append("-->");
		}
	}

	@Override
	public final void endCDATA() {
		output.append("]]>");
		inCdata = false;
		// hasText is cleared so that the parent's end tag goes on a new line after "]]>".
		hasText = false;
	}

	@Override
	public final void endDTD() {
		inDtd = false;
		hasText = false;
	}

	@Override
	public final void endEntity(final String name) {
	}

	@Override
	public final void startCDATA() {
		closeStartTag();
		if (output.length() > 0) {
			output.append('\n');
		}
		writeIndent();

		output.append("<![CDATA[");
		inCdata = true;
	}

	@Override
	public final void startDTD(final String name, final String publicId, final String systemId) {
		// Writes "<!DOCTYPE n PUBLIC \"p\" \"s\">" when a public id exists, "<!DOCTYPE n SYSTEM
		// \"s\">" with only a system id, and "<!DOCTYPE n>" with neither.
		output.append("<!DOCTYPE ");
		output.append(name);

		if (publicId != null) {
			output.append(" PUBLIC \"");
			output.append(publicId);
			output.append("\"");
		} else if (systemId != null) {
			output.append(" SYSTEM");
		}

		if (systemId != null) {
			output.append(" \"");
			output.append(systemId);
			output.append("\"");
		}

		output.append(">");
		inDtd = true;
	}

	@Override
	public final void startEntity(final String name) {
	}

}
