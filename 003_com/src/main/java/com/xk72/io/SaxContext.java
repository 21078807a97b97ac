package com.xk72.io;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Parses XML and reports each element, with its text, to a listener (see XmlTextHandler). DTDs
 * named in the document are looked up on the class path (see ClasspathEntityResolver).
 */
public final class SaxContext {
	final XmlElementListener listener;
	private XMLReader reader;

	public SaxContext(XmlElementListener listener) {
		this.listener = listener;
	}

	/**
	 * Creates the parser; parse calls this when it has not been called.
	 */
	public void init() throws IOException {
		try {
			final SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			reader = factory.newSAXParser().getXMLReader();
		} catch (ParserConfigurationException | SAXException e) {
			throw new IOException(e);
		}
		final XmlTextHandler handler = new XmlTextHandler(this);
		reader.setContentHandler(handler);
		reader.setErrorHandler(handler);
		reader.setEntityResolver(new ClasspathEntityResolver(this));
		try {
			reader.setProperty("http://xml.org/sax/properties/lexical-handler", handler);
		} catch (SAXException e) {
			// without lexical events CDATA sections are read as ordinary text
		}
	}

	public void parse(InputSource source) throws IOException, SAXException {
		if (reader == null) {
			init();
		}
		reader.parse(source);
	}
}
