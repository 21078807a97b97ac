/*
 * Builds a SOAP tree-table view from a transaction's request body and, when present, its response
 * body. Both are parsed namespace-aware with coalescing, then normalized: the inherited pass
 * unescapes text and attribute values, this class strips namespace and encodingStyle attributes,
 * records id and href attributes in per-document fields and inlines each local href reference.
 * Each child of the request Body becomes one method, paired by position with the response Body
 * child as its result or fault. The resulting list is displayed through SoapBodyTreeModel.
 */
package com.solsavo.gui.transaction.viewers.xml;

import com.solsavo.gui.lib.table.CellDoubleClickListener;
import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.lib.tree.SingleChildExpander;
import com.solsavo.gui.transaction.editors2.TreeTableViewer;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewerException;
import com.solsavo.gui.transaction.viewers.rpc.RPCMethodList;
import com.solsavo.gui.transaction.viewers.rpc.RPCParameter;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.xk72.proxy.Fields;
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

public class SoapViewer extends AbstractXmlViewer<TreeTableViewer> {

	public SoapViewer() {
		super(TreeTableViewer.class);
	}

	@Override
	public final String getTitle() {
		return "SOAP";
	}

	@Override
	public final int getTabIndex() {
		return 110;
	}

	/**
	 * None, so View As XML does not add this tab: it shows only where canView finds a SOAP request.
	 */
	@Override
	public final ViewerContentType getContentType() {
		return null;
	}

	@Override
	public final boolean canView(@NonNull final TransactionRecord t, @NonNull final TransactionSide origin) {
		final Fields headers;
		final byte[] requestBytes;
		try {
			requestBytes = t.getDecodedRequestBody();
			// A SOAPAction request header is enough on its own, and then the body text is not
			// decoded.
			if ((headers = t.getRequestHeader()) != null && headers.get("SOAPAction") != null) {
				return true;
			} else if (super.canView(t, TransactionSide.REQUEST) && requestBytes != null) {
				final String requestStr = ContentTypeUtils.decodeText(ContentTypeUtils.sniffCharset(t.getRequestHeader(), requestBytes), requestBytes);
				if (requestStr.indexOf("http://schemas.xmlsoap.org/soap/envelope/") != -1) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} catch (final IOException ioex) {
			return false;
		}
	}

	private TreeTableViewer buildViewer(@NonNull final TransactionRecord t, @NonNull final TransactionSide origin) throws TransactionViewerException {
		try {
			// The request side is always parsed; origin is only handed on to the TreeTableViewer.
			if (hasBody(t, TransactionSide.REQUEST) && t.getRequestHeader() != null) {
				final DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
				try {
					docBuilderFactory.setCoalescing(true);
					docBuilderFactory.setValidating(false);
					// Namespace awareness makes getLocalName return names without their prefix,
					// such as Envelope for soap:Envelope, which every name test in this class
					// depends on.
					docBuilderFactory.setNamespaceAware(true);
					XmlFactoryHardener.harden(docBuilderFactory);
					final DocumentBuilder builder = docBuilderFactory.newDocumentBuilder();
					builder.setEntityResolver(new EmptyEntityResolver());
					try {
						final Document doc = builder.parse(createInputSource(t, TransactionSide.REQUEST));
						Document responseDoc = null;
						if (hasBody(t, TransactionSide.RESPONSE) && t.getResponseHeader() != null) {
							// A response that fails to parse is dropped and the methods get no
							// result, whereas a response that parses but is not an Envelope fails
							// the whole view below.
							try {
								responseDoc = builder.parse(createInputSource(t, TransactionSide.RESPONSE));
							} catch (final SAXException ex) {
							} catch (final IOException ex) {
							}
						}
						normalizeDocument(doc);
						if (doc.getDocumentElement().getLocalName().equals("Envelope")) {
							final Node body = findSoapBody(doc.getDocumentElement());
							Node responseBody = null;
							if (responseDoc != null) {
								// Each normalizeDocument call resets idMap and hrefNodes, so href
								// references resolve only within the document being normalized.
								normalizeDocument(responseDoc);
								if (responseDoc.getDocumentElement().getLocalName().equals("Envelope")) {
									responseBody = findSoapBody(responseDoc.getDocumentElement());
								} else {
									throw new SAXException("Response is not a SOAP Envelope");
								}
							}
							final RPCMethodList methods = new RPCMethodList();
							// pair each request body element with the response body element at the same position
							Node result = responseBody != null ? responseBody.getFirstChild() : null;
							for (Node node = body.getFirstChild(); node != null; node = node.getNextSibling()) {
								final RPCParameter method = new RPCParameter();
								method.setName(node.getLocalName());
								method.setValue(node.getChildNodes());
								// Response elements beyond the number of request elements are
								// ignored, and with fewer response elements the later methods get
								// no result.
								if (result != null) {
									// A Fault is stored as data and anything else as type;
									// SoapBodyTreeModel shows these as the Fault and Result rows.
									if (result.getLocalName().equals("Fault")) {
										method.setData(result);
									} else {
										method.setType(result);
									}
									result = result.getNextSibling();
								}
								methods.add(method);
							}
							final SoapBodyTreeModel model = new SoapBodyTreeModel(methods);
							final JTreeTable bodyTree = new JTreeTable(model) {
							};
							bodyTree.getTree().setRootVisible(false);
							bodyTree.getTree().setShowsRootHandles(true);
							bodyTree.getTree().addTreeExpansionListener(new SingleChildExpander());
							bodyTree.getTree().setCellRenderer(new XMLTreeCellRenderer(true));
							TableUtils.applyTableStyle(bodyTree, EnumSet.noneOf(TableUtils.TableOptions.class));
							for (int i = bodyTree.getTree().getRowCount() - 1; i >= 0; i--) {
								bodyTree.getTree().expandRow(i);
								bodyTree.getTree().expandRow(i+3);
								bodyTree.getTree().expandRow(i+2);
								bodyTree.getTree().expandRow(i+1);
							}
							bodyTree.addMouseListener(new CellDoubleClickListener(2));
							return new TreeTableViewer(t, origin, bodyTree);
						} else {
							throw new SAXException("Request is not a SOAP Envelope");
						}
					} catch (final SAXParseException saxex) {
						// Parse errors carrying a location go through parseError, while other SAX
						// errors, including the not-an-Envelope cases, are wrapped as they are.
						throw parseError(saxex);
					} catch (final SAXException saxex) {
						throw new TransactionViewerException(saxex);
					}
				} catch (final ParserConfigurationException ex) {
					throw new TransactionViewerException(ex);
				}
			} else {
				// No request body or no request headers means this viewer has nothing to show.
				return null;
			}
		} catch (final IOException ioex) {
			throw new TransactionViewerException(ioex);
		}
	}

	/**
	 * idMap maps id attribute values to their elements, and hrefNodes lists elements that carry an
	 * href attribute. normalizeDocument recreates both and normalizeNode fills them.
	 */
	private Map<String, Node> idMap;
	private List<Node> hrefNodes;

	private static Node findSoapBody(final Node envelope) throws SAXException {
		Node node = envelope.getFirstChild();
		// Only the envelope's direct children are searched; the first one whose local name is Body
		// is returned.
		while (node != null && !node.getLocalName().equals("Body")) {
			node = node.getNextSibling();
		}
		if (node != null) {
			return node;
		} else {
			throw new SAXException("Could not find SOAP Body element");
		}
	}

	@Override
	protected final void normalizeDocument(final Document doc) {
		idMap = new HashMap<String, Node>();
		hrefNodes = new ArrayList<Node>();
		super.normalizeDocument(doc);
		// replace local href="#id" references with copies of the referenced element's attributes and children
		for (final Node node : hrefNodes) {
			// Only the local #id form is resolved, so href="#id1" looks up id1 and any other href
			// is left as it is.
			final String href = node.getAttributes().getNamedItem("href").getNodeValue();
			if (href.startsWith("#")) {
				final Node targetNode = idMap.get(href.substring(1));
				if (targetNode != null) {
					node.getAttributes().removeNamedItem("href");
					final NamedNodeMap attributes = targetNode.getAttributes();
					for (int i = attributes.getLength() - 1; i >= 0; i--) {
						final Attr attr = (Attr) attributes.item(i);
						// The target's id and root attributes are not copied. Its other attributes
						// replace any attribute of the same name on the referring element.
						if (!attr.getLocalName().equals("id") && !attr.getLocalName().equals("root")) {
							node.getAttributes().setNamedItem(attr.cloneNode(true));
						}
					}
					final NodeList children = targetNode.getChildNodes();
					for (int i = 0; i < children.getLength(); i++) {
						// Deep copies are appended after the referring element's own children, and
						// the target element itself stays in place.
						final Node child = children.item(i).cloneNode(true);
						node.appendChild(child);
					}
				}
			}
		}
	}

	@Override
	protected final void normalizeNode(final Node node) {
		// super recurses through this override for each child element, so descendants are
		// registered before this node's own attributes, whose values super has already unescaped.
		super.normalizeNode(node);
		final NamedNodeMap attributes = node.getAttributes();
		if (attributes != null) {
			// Runs backwards because removing an attribute shifts the entries after it.
			for (int i = attributes.getLength() - 1; i >= 0; i--) {
				final Attr attr = (Attr) attributes.item(i);
				// Matches prefixed declarations such as xmlns:soap, the default xmlns declaration,
				// and any encodingStyle attribute.
				if ((attr.getPrefix() != null && attr.getPrefix().equals("xmlns")) || attr.getLocalName().equals("xmlns") || attr.getLocalName().equals("encodingStyle")) {
					attributes.removeNamedItem(attr.getName());
				}
				if (attr.getLocalName().equals("href")) {
					hrefNodes.add(node);
				} else if (attr.getLocalName().equals("id")) {
					// If two elements share an id value, the one visited later replaces the
					// earlier one in the map.
					idMap.put(attr.getValue(), node);
				}
			}
		}
	}

	@Override
	protected final TreeTableViewer createViewer(@NonNull final TransactionRecord t, @NonNull final TransactionSide origin) throws TransactionViewerException {
		return buildViewer(t, origin);
	}

}
