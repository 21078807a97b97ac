package com.xk72.core;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Objects;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects the text of each element, excluding nested tags.
 * Outside CDATA sections each text chunk is trimmed, and whitespace at its start or end
 * becomes a single space; CDATA text is kept as is.
 */
final class XmlTextHandler extends DefaultHandler implements LexicalHandler {
	/**
	 * One entry per open element, holding the enclosing element's buffer. The outermost entry
	 * holds a null buffer.
	 */
	private final Deque<ParseState> stateStack= new ArrayDeque<>();
	private StringBuilder buffer;
	private boolean lastWasSpace;
	private boolean inCdata;

	private XmlParseContext context;

	XmlTextHandler(XmlParseContext context) {
		context= Objects.requireNonNull(context);
		this.context= context;
	}

	@Override
	public final void startElement(String namespaceUri, String localName, String fullName, Attributes attrs) throws SAXException {
		// store existing buffer contents and space marker
		stateStack.push(new ParseState(buffer, lastWasSpace));
		// initialize a new buffer to capture (nested) characters
		buffer= new StringBuilder();
		context.handler.onStartElement(localName, fullName, attrs);
		// A new element's text never starts with a pending space from its parent.
		lastWasSpace= false;
	}

	@Override
	public final void endElement(String namespaceUri, String localName, String fullName) throws SAXException {
		// Relies on the parser pairing every endElement with a startElement; an unmatched pop
		// throws.
		context.handler.onEndElement(localName, fullName, buffer.toString());
		// restore previous buffer contents and whether it ended in a space or not
		ParseState state= stateStack.pop();
		buffer= state.buffer;
		lastWasSpace= state.lastWasSpace;
	}

	@Override
	public final void characters(char[] ch, int start, int length) {
		// SAX may split one text run across several calls, so the trailing-space flag carries
		// between calls.
		String part= new String(ch, start, length);
		if (part.length() == 0)
			return;
		if (!inCdata && part.trim().isEmpty()) {
			lastWasSpace= true;
			return;
		}

		// A pending space, or leading whitespace in this chunk, becomes one space. For example, "
		// a " followed by "b" yields " a b".
		if (lastWasSpace || part.charAt(0) <= ' ')
			buffer.append(' ');
		if (!inCdata) {
			buffer.append(part.trim());
			// The trailing space is only written once more text follows, so an element's text
			// never ends with a space.
			lastWasSpace= part.length() > 0 && part.charAt(part.length() - 1) <= ' ';
		} else {
			buffer.append(part);
			// CDATA is appended verbatim and leaves no pending space.
			lastWasSpace= false;
		}
	}

	@Override
	public final void startCDATA() {
		inCdata= true;
	}

	@Override
	public final void endCDATA() {
		inCdata= false;
	}

	/**
	 * Comments, entities and DTD events are ignored.
	 */
	@Override
	public final void comment(char[] ch, int start, int length) {
	}

	@Override
	public final void startEntity(String name) {
	}

	@Override
	public final void endEntity(String name) {
	}

	@Override
	public final void startDTD(String name, String publicId, String systemId) {
	}

	@Override
	public final void endDTD() {
	}
}
