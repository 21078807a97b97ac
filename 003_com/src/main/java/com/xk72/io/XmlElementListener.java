/*
 * Receives each element's start with its attributes, then its end with the element's collected
 * text, where whitespace outside CDATA is collapsed.
 */
package com.xk72.io;

import org.eclipse.jdt.annotation.NonNullByDefault;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

@NonNullByDefault
public interface XmlElementListener {
    void startElement(final String name, final String fqname, final Attributes attributes) throws SAXException;
    void endElement(final String name, final String fqname, final String text) throws SAXException;
}
