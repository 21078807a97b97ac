/*
 * Callback pair for SAX element events; the end callback also receives the text gathered for that
 * element.
 */
package com.xk72.core;

import org.eclipse.jdt.annotation.NonNullByDefault;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

@NonNullByDefault
public interface ElementHandler {
	public void onStartElement(String localName, String fullName, Attributes attrs) throws SAXException;

	public void onEndElement(String localName, String fullName, String text) throws SAXException;
}
