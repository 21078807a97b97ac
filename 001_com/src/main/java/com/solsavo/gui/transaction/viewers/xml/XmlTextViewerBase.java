/*
 * Turns a record's XML body into indented text by running a SAX parse whose events go to an
 * XmlTextWriter. Subclasses call renderTransaction to get that text, or null when the record has
 * no body on the given side.
 */
package com.solsavo.gui.transaction.viewers.xml;

import com.solsavo.gui.transaction.viewers.lib.ViewerContent;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.xk72.util.XmlFactoryHardener;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.jdt.annotation.NonNull;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Abstract base class for viewers that show an XML document in raw text format.
 */
abstract class XmlTextViewerBase<@NonNull V extends ViewerContent> extends AbstractXmlViewer2<V> {

	@Override
	public String getTitle() {
		return "XML Text";
	}

	XmlTextViewerBase(@NonNull Class<V> viewerClass) {
		super(viewerClass);
	}

	protected final String renderTransaction(TransactionRecord exchange, @NonNull TransactionSide side)
			throws IOException, ParserConfigurationException, SAXException {
		if (hasBody(exchange, side)) {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// The parser is non-validating and not namespace-aware, so element and attribute
			// names, prefixes and xmlns attributes come through exactly as written.
			factory.setValidating(false);
			factory.setNamespaceAware(false);

			// Applied after the options above and before newSAXParser, because factory settings
			// affect only parsers created afterwards.
			XmlFactoryHardener.harden(factory);

			SAXParser saxParser = factory.newSAXParser();
			XmlTextWriter handler = new XmlTextWriter(this);
			// Registering the writer as lexical handler is what delivers comment, CDATA and DTD
			// events; without it those parts would be missing from the text.
			saxParser.setProperty("http://xml.org/sax/properties/lexical-handler", handler);
			XMLReader reader = saxParser.getXMLReader();
			reader.setEntityResolver(new EmptyEntityResolver());
			reader.setContentHandler(handler);

			reader.parse(createInputSource(exchange, side));
			// The writer's buffer is read directly once parsing has finished.
			return handler.output.toString();
		}
		return null;
	}
}
