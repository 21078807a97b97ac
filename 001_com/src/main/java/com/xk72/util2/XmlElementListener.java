/*
 * Callbacks for each XML element's start, with its attributes, and end, with its text;
 * TextExtractingHandler passes the local name, then the qualified name.
 */
package com.xk72.util2;

import org.eclipse.jdt.annotation.NonNullByDefault;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

@NonNullByDefault
public interface XmlElementListener {

   void elementStarted(String name, String altName, Attributes attributes) throws SAXException;

   void elementEnded(String name, String altName, String text) throws SAXException;
}
