/*
 * Parses one side of a transaction's body into a DOM document and then tidies it for display.
 * parseDocument builds a non-validating parser, reads the body through createInputSource, which
 * has already turned every ampersand into "&amp;", and then runs normalizeDocument. cleanNode
 * undoes that escaping node by node and drops whitespace-only text, and normalize then merges what
 * is left.
 */
package com.solsavo.gui.transaction.viewers.xml;

import com.solsavo.gui.transaction.viewers.lib.TransactionViewer2;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.xk72.util.HtmlEscaper;
import com.xk72.util.StringUtil;
import com.xk72.util.XmlFactoryHardener;

import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.jdt.annotation.NonNull;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

public abstract class XmlDocumentParser<@NonNull V extends TransactionViewer2> extends XmlViewer3<V> {

    public XmlDocumentParser(@NonNull Class<V> component) {
        super(component);
    }

    protected void normalizeDocument(Document doc) {
        cleanNode(doc);
        doc.normalize();
    }

    /**
     * Walks the children from last to first because removeChild shrinks the live NodeList, and a
     * forward loop would skip the node after each removal. It recurses only into Element children,
     * so comments and processing instructions stay as they are.
     */
    protected void cleanNode(Node node) {
        NodeList children = node.getChildNodes();
        for (int i = children.getLength() - 1; i >= 0; i--) {
            Node child = children.item(i);
            if (child instanceof Text) {
                Text textNode = (Text) child;
                String data = textNode.getData();
                // Whitespace-only nodes, such as indentation between tags, are dropped, including
                // one that is an element's only content.
                if (data.trim().length() == 0) {
                    node.removeChild(child);
                } else if (child instanceof CDATASection) {
                    String replaced = StringUtil.replaceAll(data, "&amp;", "&");
                    ((CDATASection) child).setData(replaced);
                } else {
                    // In ordinary text the parser already turned the added "&amp;" back into "&",
                    // so original references such as "&lt;" arrive here as literal text.
                    data = HtmlEscaper.unescape(data);
                    ((Text) child).setData(data);
                }
            } else if (child instanceof Element) {
                cleanNode(child);
            }
        }
    }

    protected final Document parseDocument(TransactionRecord tx, @NonNull TransactionSide transactionSide) throws IOException, ParserConfigurationException, SAXException {
        // Returns null when this side has no body, so callers must handle a null document.
        if (hasBody(tx, transactionSide)) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Coalescing stays off so CDATA sections remain separate CDATASection nodes, which
            // cleanNode needs in order to tell them apart from ordinary text.
            factory.setCoalescing(false);
            factory.setValidating(false);
            XmlFactoryHardener.harden(factory);

            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setEntityResolver(new EmptyEntityResolver());
            Document doc = builder.parse(createInputSource(tx, transactionSide));
            normalizeDocument(doc);
            return doc;
        } else {
            return null;
        }
    }
}
