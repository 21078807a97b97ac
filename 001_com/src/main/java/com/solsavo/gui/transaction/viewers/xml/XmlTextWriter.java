/*
 * Builds indented XML text from SAX content and lexical events in a StringBuffer, which the owning
 * viewer reads after the parse. Each element start pushes onto closePendingTag, so the stack size
 * is the current tab depth. The '>' of a start tag is deferred through tagOpen, so an element with
 * no content closes as " />". Text is trimmed and re-indented, and pendingSpace and pendingNewline
 * carry whitespace and line state from one call to the next. Processing instructions, comments
 * outside the DTD and CDATA sections each start on a new line.
 */
package com.solsavo.gui.transaction.viewers.xml;

import com.xk72.util.StringUtil;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;

final class XmlTextWriter extends DefaultHandler implements LexicalHandler {
	
	StringBuffer output = new StringBuffer();
	
	/**
	 * One entry per open element. Every push is FALSE, so popping at an end tag always leaves
	 * tagOpen false.
	 */
	private final Stack<Boolean> closePendingTag = new Stack<>();
	
	private boolean tagOpen;
	/**
	 * Set when the last text ended in whitespace, so the next text begins with one space.
	 */
	private boolean pendingSpace;
	/**
	 * Set once non-blank text follows a tag; the end tag then stays on that line, so "<a>hi"
	 * closes as "<a>hi</a>".
	 */
	private boolean pendingNewline;
	private boolean inDtd = false;
	private boolean inCdata = false;
	private XmlTextViewerBase owner;
	
	XmlTextWriter(XmlTextViewerBase owner) {
		super();

		this.owner = owner;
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
	public final void startElement(String uri, String localName, String qName, Attributes attrs) {
		closeOpenTag();
		// No newline before the first output, so the text never starts with a blank line.
		if (output.length() > 0)
			output.append('\n');
		// Indented before the push, so the root gets no tabs and its children one tab.
		writeIndent();
		closePendingTag.push(Boolean.FALSE);
		output.append("<");
		output.append(qName);
		for (int ix = 0; ix < attrs.getLength(); ix++) {
			output.append(" ");
			output.append(attrs.getQName(ix));
			output.append("=\"");
			output.append(attrs.getValue(ix));
			output.append("\"");
		}
		tagOpen = true;
		pendingSpace = false;
		pendingNewline = false;
	}

	private void writeIndent() {
		int lvl = closePendingTag.size();
		for (int ix = 0; ix < lvl; ix++)
			output.append('\t');
	}

	/**
	 * Copies str, but after each '\n' writes the current indent and skips the next line's leading
	 * whitespace; "a\n   b" at depth 2 becomes "a\n\t\tb".
	 */
	private void writeIndented(String str) {
		int offs = 0;
		int newline = str.indexOf('\n');
		while (newline != -1) {
			output.append(str.substring(offs, newline));
			output.append('\n');
			
			writeIndent();
			offs = newline + 1;
			while (offs < str.length() && Character.isWhitespace(str.charAt(offs)))
				offs++;
			
			newline = str.indexOf('\n', offs);
		}
		output.append(str.substring(offs));
	}
	
	@Override
	public final void endElement(String uri, String localName, String qName) {
		// True means no content arrived since the start tag, which is still missing its '>', so
		// the element is written as "<a />".
		boolean wasOpen = tagOpen;
		if (!closePendingTag.isEmpty())
			tagOpen = closePendingTag.pop().booleanValue();
		if (!wasOpen) {
			if (!pendingNewline) {
				output.append('\n');
				writeIndent();
			}
			output.append("</");
			output.append(qName);
			output.append(">");
		} else {
			output.append(" />");
		}
		pendingSpace = false;
		pendingNewline = false;
	}
	
	@Override
	public final void processingInstruction(String target, String data) {
		closeOpenTag();
		if (output.length() > 0)
			output.append('\n');
		output.append("<?" + target + " " + (data != null ? data : "") + "?>");
	}

	private void closeOpenTag() {
		if (tagOpen) {
			output.append(">");
			tagOpen = false;
		}
	}
	
	@Override
	public final void characters(char[] ch, int start, int length) {
		String content = new String(ch, start, length);
		if (content.length() == 0)
			return;

		closeOpenTag();
		// Leading whitespace collapses to one space; "  x " after "<a" writes "<a> x" and sets
		// pendingSpace for the next text.
		if (pendingSpace || content.charAt(0) <= ' ')
			output.append(' ');
		if (!inCdata) {
			String trimmed = content.trim();
			writeIndented(trimmed);
			pendingSpace = content.length() > 0 && content.charAt(content.length() - 1) <= ' ';
			// The |= keeps the flag set across later text calls until a tag, CDATA end or DTD end
			// clears it; whitespace-only text leaves it unchanged.
			pendingNewline |= trimmed.length() > 0;
		} else {
			// CDATA content is kept untrimmed, apart from indent handling after its line breaks.
			writeIndented(content);
			pendingSpace = false;
		}
	}
	
	@Override
	public final void ignorableWhitespace(char[] ch, int start, int length) {
	}
	
	@Override
	public final void comment(char[] ch, int start, int length) {
		// Comments inside the DTD are left out.
		if (!inDtd) {
			closeOpenTag();
			if (output.length() > 0)
				output.append('\n');
			writeIndent();
			output.append("<!--");
			// shown as written: only the &amp; that createInputSource made of each & is turned back
			writeIndented(StringUtil.replaceAll(new String(ch, start, length), "&amp;", "&"));
			output.append("-->");
		}
	}

	@Override
	public final void endCDATA() {
		// Clearing the flag puts the enclosing end tag on a new indented line after "]]>".
		output.append("]]>");
		inCdata = false;
		pendingNewline = false;
	}

	@Override
	public final void endDTD() {
		inDtd = false;
		pendingNewline = false;
	}
	
	@Override
	public final void endEntity(String entity) {
	}

	@Override
	public final void startCDATA() {
		closeOpenTag();
		if (output.length() > 0)
			output.append('\n');
		writeIndent();
		output.append("<![CDATA[");
		inCdata = true;
	}

	@Override
	public final void startDTD(String name, String publicId, String systemId) {
		output.append("<!DOCTYPE ");
		output.append(name);
		// With a public id the form is PUBLIC "p", followed by "s" when a system id exists; with
		// only a system id it is SYSTEM "s".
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
	public final void startEntity(String entity) {
	}
}
