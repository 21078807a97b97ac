package com.solsavo.gui.transaction.viewers.xml;

import com.solsavo.gui.transaction.viewers.lib.ViewerContent;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.xk72.util.StringUtil;
import com.xk72.util.HtmlEscaper;
import com.xk72.util.XmlFactoryHardener;

import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.jdt.annotation.NonNull;
import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

public abstract class AbstractXmlViewer<@NonNull V extends ViewerContent> extends AbstractXmlViewer2<V> {

	public AbstractXmlViewer(@NonNull final Class<V> viewerClass) {
		super(viewerClass);
	}

	protected void normalizeDocument(final Document doc) {
		normalizeNode(doc);
		// Runs after normalizeNode and merges adjacent Text nodes. The merged text is not passed
		// through HtmlEscaper.unescape again.
		doc.normalize();
	}
	
	protected void normalizeNode(final Node node) {
		final NodeList nodes = node.getChildNodes();
		// iterate backwards so that removing whitespace-only text nodes is safe
		for (int i = nodes.getLength() - 1; i >= 0; i--) {
			final Node child = nodes.item(i);
			if (child instanceof Text) {
				final String data = ((Text) child).getData();
				// Whitespace-only text, including whitespace-only CDATA, is dropped.
				if (data.trim().length() == 0) {
					node.removeChild(child);
				} else if (child instanceof CDATASection) {
					// In CDATA only &amp; is turned back into &. Other entity forms stay as
					// written.
					final String clean = StringUtil.replaceAll(data, "&amp;", "&");
					((CDATASection) child).setData(clean);
				} else {
					final String str = HtmlEscaper.unescape(data);
					((Text) child).setData(str);
				}
			} else if (child instanceof Comment) {
				// A comment expands no entities, so only the &amp; that createInputSource made of
				// each & is turned back.
				((Comment) child).setData(StringUtil.replaceAll(((Comment) child).getData(), "&amp;", "&"));
			} else if (child instanceof Element) {
				// Attribute values are unescaped as text is.
				final NamedNodeMap attributes = child.getAttributes();
				for (int j = 0; j < attributes.getLength(); j++) {
					final Attr attr = (Attr) attributes.item(j);
					attr.setValue(HtmlEscaper.unescape(attr.getValue()));
				}
				normalizeNode(child);
			}
		}
	}

	protected final Document renderTransaction(final TransactionRecord t, @NonNull final TransactionSide origin) throws IOException, ParserConfigurationException,
			SAXException {
		if (hasBody(t, origin)) {
			final DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			// With coalescing off, CDATA sections stay separate nodes, so normalizeNode can treat
			// them apart from plain text.
			docBuilderFactory.setCoalescing(false);
			docBuilderFactory.setValidating(false);
			XmlFactoryHardener.harden(docBuilderFactory);
			final DocumentBuilder builder = docBuilderFactory.newDocumentBuilder();
			builder.setEntityResolver(new EmptyEntityResolver());
			final Document doc = builder.parse(createInputSource(t, origin));
			normalizeDocument(doc);
			return doc;
		} else {
			// A side with no content yields null, not an empty document.
			return null;			
		}
	}

}
