/*
 * Shows a SOAP exchange as a tree table of calls, each paired with its response or fault. accepts
 * looks only at the request, checking for a SOAPAction header or the envelope namespace in the
 * request text. buildViewer parses the request, and the response if it parses, with one
 * DocumentBuilder and normalizes each document. During normalization, cleanNode strips namespace
 * and encodingStyle attributes and records href and id elements, and normalizeDocument then
 * inlines "#id" references. The children of each Body are matched by position and collected in an
 * RPCMethodList that feeds the tree table.
 */
package com.solsavo.gui.transaction.viewers.xml;

import com.solsavo.gui.lib.table.CellDoubleClickListener;
import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.lib.tree.SingleChildExpander;
import com.solsavo.gui.transaction.editors2.TreeTableViewer;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewer2;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewerException;
import com.solsavo.gui.transaction.viewers.rpc.RPCMethodList;
import com.solsavo.gui.transaction.viewers.rpc.RpcCallNode;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.gui.utils.TableUtils.TableOptions;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.xk72.proxy.Fields;
import com.xk72.proxy.lib.CompressionUtils.ContentEncodingException;
import com.xk72.proxy.lib.CompressionUtils.UnsupportedContentEncodingException;
import com.xk72.proxy.lib.ContentTypeUtils;
import com.xk72.util.XmlFactoryHardener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.jdt.annotation.NonNull;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class SoapViewer extends XmlDocumentParser {

    /**
     * Maps id attribute values to their elements for the document being normalized. It is replaced
     * on every normalizeDocument call, so references resolve only within one document.
     */
    private Map<String, Node> idNodes;
    /**
     * Elements carrying an href attribute, collected by cleanNode during the same normalization.
     */
    private List<Node> hrefNodes;

    public SoapViewer() {
        super(TreeTableViewer.class);
    }

    @Override
    public final String getName() {
        return "SOAP";
    }

    @Override
    public final int getPriority() {
        return 110;
    }

    @Override
    public final boolean accepts(@NonNull TransactionRecord transaction, @NonNull TransactionSide side) {
        // The decoded body is read first, so a body that cannot be decoded makes the viewer
        // decline even when a SOAPAction header is present.
        byte[] body;
        try {
            body = transaction.getDecodedRequestBody();
        } catch (final ContentEncodingException | UnsupportedContentEncodingException e) {
            return false;
        }

        Fields fields;

        // The side argument is not consulted; the request headers decide for both sides.
        if ((fields = transaction.getRequestHeader()) != null &&
                fields.get("SOAPAction") != null) {
            return true;
        }

        if (super.accepts(transaction, TransactionSide.REQUEST) && body != null) {
            // Without the header, the request must pass the superclass check. The string that
            // ContentTypeUtils.detectCharset returns for the request header and body must also
            // contain the SOAP envelope namespace URI.
            if (ContentTypeUtils.detectCharset(transaction.getRequestHeader(), body).indexOf("http://schemas.xmlsoap.org/soap/envelope/") != -1) {
                return true;
            }

        }

        return false;
    }

    private TreeTableViewer buildViewer(@NonNull TransactionRecord transaction, @NonNull TransactionSide side) throws TransactionViewerException {
        try {
            // Without a request body or request headers, nothing is built and null is returned.
            if (isBodyAvailable(transaction, TransactionSide.REQUEST) && transaction.getRequestHeader() != null) {

                final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                try {
                    // Coalescing joins CDATA sections with neighbouring text into single text
                    // nodes. All settings are made before newDocumentBuilder, because a factory's
                    // settings only affect builders created afterwards.
                    factory.setCoalescing(true);
                    factory.setValidating(false);
                    factory.setNamespaceAware(true);

                    XmlFactoryHardener.harden(factory);

                    Document document, response = null;
                    final DocumentBuilder builder = factory.newDocumentBuilder();
                    builder.setEntityResolver(new EmptyEntityResolver());
                    try {
                        document = builder.parse(createInputSource(transaction, TransactionSide.REQUEST));
                        if (isBodyAvailable(transaction, TransactionSide.RESPONSE)) {
                            if (transaction.getResponseHeader() != null) {
                                // A response that fails to parse stays null, and the request is
                                // still shown, with no responses.
                                try {
                                    response = builder.parse(createInputSource(transaction, TransactionSide.RESPONSE));
                                } catch (final SAXException e) {
                                    // oh well, no response for you..
                                } catch (final IOException e) {
                                    // oh well, no response for you..
                                }
                            }
                        }

                        // Each normalizeDocument call resets idNodes and hrefNodes, so the request
                        // is fully normalized before the response is.
                        normalizeDocument(document);
                        // Local names are compared, so any envelope prefix matches. A root with
                        // another name ends in a plain SAXException, which is wrapped in
                        // TransactionViewerException.
                        if (document.getDocumentElement().getLocalName().equals("Envelope")) {
                            final Node body = findSoapBody(document.getDocumentElement());
                            Node rbody = null;
                            if (response != null) {
                                normalizeDocument(response);
                                if (response.getDocumentElement().getLocalName().equals("Envelope")) {
                                    rbody = findSoapBody(response.getDocumentElement());
                                } else {
                                    throw new SAXException("Response is not a SOAP Envelope");
                                }
                            }
                            // Calls and replies are paired by position. With two calls in the
                            // request Body and one reply, the second call gets neither a response
                            // nor a fault, and replies beyond the last call are ignored. A reply
                            // named Fault is stored as the fault of its call.
                            final RPCMethodList calls = new RPCMethodList();
                            Node call, rcall;
                            call = body.getFirstChild();
                            rcall = rbody != null ? rbody.getFirstChild() : null;
                            while (call != null) {
                                final RpcCallNode cnode = new RpcCallNode();
                                cnode.setName(call.getLocalName());
                                cnode.setParameters(call.getChildNodes());
                                if (rcall != null) {
                                    if (rcall.getLocalName().equals("Fault")) {
                                        cnode.setFault(rcall);
                                    } else {
                                        cnode.setResponse(rcall);
                                    }
                                    rcall = rcall.getNextSibling();
                                }
                                calls.add(cnode);

                                call = call.getNextSibling();
                            }

                            final AMFContext context = new AMFContext(calls);
                            final JTreeTable bodyTreeTable = new SOAPBodyViewer$1(this, context);

                            bodyTreeTable.getTree().setRootVisible(false);
                            bodyTreeTable.getTree().setShowsRootHandles(true);
                            bodyTreeTable.getTree().addTreeExpansionListener(new SingleChildExpander());
                            bodyTreeTable.getTree().setCellRenderer(new XMLTreeCellRenderer(true));
                            TableUtils.applyTableStyle(bodyTreeTable, EnumSet.noneOf(TableOptions.class));
                            // Rows are visited from last to first so that expanding a row, which
                            // inserts its children below it, does not shift rows not yet visited.
                            // Each pass also expands the rows under i, working upward from i + 3.
                            // JTree ignores indices past the last row.
                            for (int i = bodyTreeTable.getTree().getRowCount() - 1; i >= 0; i--) {
                                bodyTreeTable.getTree().expandRow(i);
                                bodyTreeTable.getTree().expandRow(i + 3);
                                bodyTreeTable.getTree().expandRow(i + 2);
                                bodyTreeTable.getTree().expandRow(i + 1);
                            }
                            bodyTreeTable.addMouseListener(new CellDoubleClickListener(2));

                            return new TreeTableViewer(transaction, side, bodyTreeTable);
                        } else {
                            throw new SAXException("Request is not a SOAP Envelope");
                        }
                    } catch (final SAXParseException e) {
                        throw parseError(e);
                    } catch (final SAXException e) {
                        throw new TransactionViewerException(e);
                    }
                } catch (final ParserConfigurationException e) {
                    throw new TransactionViewerException(e);
                }
            }
        } catch (final IOException e) {
            throw new TransactionViewerException(e);
        }
        return null;
    }

    /**
     * Returns the first direct child of the envelope whose local name is Body; deeper elements are
     * not searched. A missing Body throws SAXException, which buildViewer wraps in
     * TransactionViewerException.
     */
    private static Node findSoapBody(Node body) throws SAXException {
        body = body.getFirstChild();
        while (body != null && !body.getLocalName().equals("Body")) {
            body = body.getNextSibling();
        }
        if (body == null) {
            throw new SAXException("Could not find SOAP Body element");
        }
        return body;
    }

    @Override
    protected final void normalizeDocument(final Document document) {
        // The maps are replaced before the superclass pass, so entries from a previously
        // normalized document never resolve hrefs here.
        idNodes = new HashMap<String, Node>();
        hrefNodes = new ArrayList<Node>();
        super.normalizeDocument(document);

        // link together any hrefs with ids
        for (final Node node : hrefNodes) {
            final String href = node.getAttributes().getNamedItem("href").getNodeValue();
            // Only local references are resolved: "#item1" looks up id "item1". Other hrefs, and
            // unknown ids, leave the element and its href unchanged.
            if (href.startsWith("#")) {
                final Node target = idNodes.get(href.substring(1));
                if (target != null) {

                    // The referring element takes on its target's content. Its href is removed,
                    // and each target attribute except id and root is copied in, replacing one of
                    // the same name. Deep copies of the target's children are then appended after
                    // the element's own children, and the target itself stays in place.
                    node.getAttributes().removeNamedItem("href");
                    final NamedNodeMap attributes = target.getAttributes();
                    for (int i = attributes.getLength() - 1; i >= 0; i--) {
                        final Attr attribute = (Attr) attributes.item(i);
                        if (!attribute.getLocalName().equals("id") && !attribute.getLocalName().equals("root")) {
                            node.getAttributes().setNamedItem(attribute.cloneNode(true));
                        }
                    }

                    final NodeList childNodes = target.getChildNodes();
                    for (int i = 0; i < childNodes.getLength(); i++) {
                        node.appendChild(childNodes.item(i).cloneNode(true));
                    }
                }
            }
        }
    }

    @Override
    protected final void cleanNode(final Node node) {
        // The superclass cleaning runs first, then the attributes are filtered.
        super.cleanNode(node);

        final NamedNodeMap attributes = node.getAttributes();
        if (attributes != null) {
            // The loop runs from the end because removeNamedItem shrinks the live NamedNodeMap.
            // Going forward would skip the attribute after each one removed.
            for (int i = attributes.getLength() - 1; i >= 0; i--) {
                final Attr attribute = (Attr) attributes.item(i);
                // Removes namespace declarations, such as xmlns:soap or a plain xmlns, and any
                // encodingStyle attribute whatever its prefix.
                if (attribute.getPrefix() != null && attribute.getPrefix().equals("xmlns") ||
                        attribute.getLocalName().equals("xmlns") ||
                        attribute.getLocalName().equals("encodingStyle")) {
                    attributes.removeNamedItem(attribute.getName());
                }

                // Uses the attribute object read before any removal. When an id value repeats, the
                // last element recorded is kept.
                if (attribute.getLocalName().equals("href")) {
                    hrefNodes.add(node);
                } else if (attribute.getLocalName().equals("id")) {
                    idNodes.put(attribute.getValue(), node);
                }
            }
        }
    }

    @Override
    protected final TransactionViewer2 createViewer(@NonNull TransactionRecord transaction, @NonNull TransactionSide side) throws TransactionViewerException {
        return buildViewer(transaction, side);
    }

}
