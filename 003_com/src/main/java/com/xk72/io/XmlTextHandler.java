package com.xk72.io;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Objects;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects the text of each element, collapsing whitespace outside CDATA
 * sections, and reports elements to the context's listener.
 */
final class XmlTextHandler extends DefaultHandler implements LexicalHandler {
    /**
     * One entry per open element, holding the enclosing element's buffer and space flag.
     */
    private final Deque<TextState> elementStack = new ArrayDeque<>();
    private StringBuilder text;
    private boolean inCdata;
    private boolean pendingSpace;
    
    private SaxContext context;

    XmlTextHandler(final SaxContext context) {
        Objects.requireNonNull(context);
        this.context = context;
    }
    
    @Override
    public final void startElement(final String uri, 
                                   final String name,
                                   final String fqname,
                                   final Attributes attributes) throws SAXException {
        // Child text goes into a fresh buffer and is never appended to the parent's text.
        this.elementStack.push(new TextState(this.text, this.pendingSpace));
        
        this.text = new StringBuilder();
        
        this.context.listener.startElement(name, fqname, attributes);
        
        // A trailing space pending in the parent does not carry into the child.
        this.pendingSpace = false;
    }
    
    @Override
    public final void endElement(final String uri,
                                 final String name,
                                 final String fqname) throws SAXException {
        // Text of whitespace only reads as one space.
        if (this.text.length() == 0 && this.pendingSpace) this.text.append(' ');
        // The listener receives the text before the parent's state is restored.
        this.context.listener.endElement(name, fqname, this.text.toString());

        final TextState pop

        = this.elementStack.pop();
        // The parent's text continues after the child, with the pending space it had before the
        // child started.
        this.text = pop.text;
        this.pendingSpace = pop.pendingSpace;
    }

    @Override
    public final void comment(final char[] ch, final int start, final int length) {
        /* Ignored */
    }

    @Override
    public final void startEntity(final String name) {
        /* Ignored */
    }

    @Override
    public final void endEntity(final String name) {
        /* Ignored */
    }

    @Override
    public final void startDTD(final String name,
                               final String publicId,
                               final String systemId) {
        /* Ignored */
    }

    @Override
    public final void endDTD() {
        /* Ignored */
    }

    @Override
    public final void characters(final char[] chars, final int start, final int length) {
        final String
        innerText;
        
        // Empty chunks change nothing.
        if ((innerText = new String(chars, start, length)).length() == 0) return;

        // Whitespace-only text outside CDATA only marks a pending space.
        if (!inCdata && innerText.trim().isEmpty()) {
            pendingSpace = true;
            return;
        }

        // Adds one space when a chunk outside CDATA starts with whitespace or the previous chunk
        // ended with it. For example, "a  " followed by " b" gives "a b", and text that starts
        // with whitespace begins with a space.
        if (pendingSpace || (!inCdata && innerText.charAt(0) <= ' ')) {
            text.append(' ');
        }
        
        if (!inCdata) {
            text.append(innerText.trim());
            pendingSpace = innerText.length() > 0 && innerText.charAt(innerText.length() - 1) <= ' ';
        } else {
            // CDATA is kept verbatim and never leaves a pending space.
            text.append(innerText);
            pendingSpace = false;            
        }
    }

    @Override
    public final void startCDATA() {
        // Fires only if this handler is registered as the parser's lexical handler; otherwise
        // CDATA is treated as ordinary text.
        inCdata = true;
    }

    @Override
    public final void endCDATA() {
        inCdata = false;
    }
}
