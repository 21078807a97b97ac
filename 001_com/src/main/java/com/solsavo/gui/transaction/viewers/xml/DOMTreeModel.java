/*
 * Adapts a W3C DOM tree to the tree-table model by giving each node a type label, a display value
 * and a list of children. A node's attributes are listed before its child nodes. getChildOf and
 * getChildCountOf must agree on that index layout, so both pass attributes through
 * filterAttributes, which subclasses can override to hide some. An element with no attributes
 * whose only child is one text node shows that text as its own value and reports no children, so
 * the text is not repeated on its own row.
 */
package com.solsavo.gui.transaction.viewers.xml;

import com.solsavo.gui.transaction.viewers.lib.ValueTreeTableModel;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;
import org.w3c.dom.stylesheets.StyleSheet;

public class DOMTreeModel extends ValueTreeTableModel {

	public DOMTreeModel(final Object root) {
		super(root);
	}

	@Override
	protected String getTypeName(final Object node) {
		if (node instanceof Document) {
			return "Document";
		} else if (node instanceof Element) {
			return "Element";
		} else if (node instanceof Attr) {
			return "Attribute";
		} else if (node instanceof CDATASection) {
			return "CDATA";
		} else if (node instanceof Text) {
			return "Text";
		} else if (node instanceof DocumentType) {
			return "Document Type";
		} else if (node instanceof Comment) {
			return "Comment";
		} else if (node instanceof StyleSheet) {
			return "Stylesheet";
		} else if (node instanceof ProcessingInstruction) {
			return "Processing Instruction";
		} else {
			return super.getTypeName(node);
		}
	}

	@Override
	protected Object formatValue(final Object node) {
		if (node instanceof Document) {
			return null;
		} else if (node instanceof Element) {
			final Element element = (Element) node;
			// For example, <a>5</a> shows "5", while <a><b/>x</a> shows an empty value and is
			// expanded instead.
			if (element.getChildNodes().getLength() == 1 && element.getFirstChild() instanceof Text) {
				return ((Text) element.getFirstChild()).getData();
			} else {
				return "";
			}
		} else if (node instanceof Attr) {
			return ((Attr) node).getValue();
		} else if (node instanceof Text) {
			return ((Text) node).getData();
		} else if (node instanceof DocumentType) {
			final String publicId = ((DocumentType) node).getPublicId();
			final String systemId = ((DocumentType) node).getSystemId();
			// Each id is added only if present, then the result is trimmed: a null public id with
			// system id x.dtd gives SYSTEM "x.dtd", and two null ids give an empty string.
			return ((publicId != null ? "PUBLIC \"" + publicId + "\"" : "") + " " + (systemId != null ? "SYSTEM \"" + systemId + "\"" : "")).trim();
		} else if (node instanceof Comment) {
			return ((Comment) node).getData();
		} else if (node instanceof StyleSheet) {
			return "href=\"" + ((StyleSheet) node).getHref() + "\" type=\"" + ((StyleSheet) node).getType() + "\"";
		} else if (node instanceof ProcessingInstruction) {
			return ((ProcessingInstruction) node).getData();
		} else {
			return super.formatValue(node);
		}
	}

	/**
	 * Hook for subclasses to hide attributes. getChildOf and getChildCountOf both go through it, so
	 * their indices agree.
	 */
	protected NamedNodeMap filterAttributes(final NamedNodeMap attributes) {
		return attributes;
	}

	@Override
	protected Object getChildOf(final Object node, final int i) {
		if (node instanceof Node) {
			final Node n = (Node) node;
			int idx = i;
			// attributes come first, followed by the child nodes
			if (n.hasAttributes()) {
				final NamedNodeMap attributes = filterAttributes(n.getAttributes());
				final int attCount = attributes.getLength();
				// With two visible attributes, index 1 is the second attribute and index 3 becomes
				// child node 1 after subtracting 2.
				if (idx < attCount) {
					return attributes.item(idx);
				} else {
					idx -= attCount;
				}
			}
			return n.getChildNodes().item(idx);
		} else {
			return null;
		}
	}

	@Override
	protected int getChildCountOf(final Object node) {
		// An attribute reports no children, so its value appears only in its own row.
		if (node instanceof Attr) {
			return 0;
		} else if (node instanceof Node) {
			final Node n = (Node) node;
			final int attCount = n.hasAttributes() ? filterAttributes(n.getAttributes()).getLength() : 0;
			int childCount = n.getChildNodes().getLength();
			// This mirrors formatValue: the lone text child is already shown as the element's
			// value, so it is not counted as a row.
			if (attCount == 0 && childCount == 1 && n.getFirstChild() instanceof Text) {
				childCount = 0;
			}
			return attCount + childCount;
		} else if (node instanceof NamedNodeMap) {
			return ((NamedNodeMap) node).getLength();
		} else {
			return 0;
		}
	}

}
