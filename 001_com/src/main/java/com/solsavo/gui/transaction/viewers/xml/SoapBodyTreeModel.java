/*
 * Tree model for the SOAP view. The root is a "Methods" PropertyNode over an RPCMethodList, and
 * each RPCParameter in it is one call. A call's children are a "Parameters" node plus "Result"
 * and/or "Fault" nodes, and everything below them falls back to the DOM handling. An element's
 * type or arrayType attribute becomes its type label and is hidden from its attribute rows.
 */
package com.solsavo.gui.transaction.viewers.xml;

import com.solsavo.gui.transaction.viewers.lib.PropertyNode;
import com.solsavo.gui.transaction.viewers.rpc.RPCMethodList;
import com.solsavo.gui.transaction.viewers.rpc.RPCParameter;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

final class SoapBodyTreeModel extends DOMTreeModel {

	SoapBodyTreeModel(final RPCMethodList methods) {
		super(new PropertyNode("Methods", methods));
	}

	@Override
	protected final String getTypeName(final Object object) {
		if (object instanceof RPCParameter) {
			return "Method";
		} else if (object instanceof Element) {
			final Node node = (Node) object;
			String typeName = null;
			if (node.getAttributes() != null) {
				final NamedNodeMap attributes = node.getAttributes();
				// The scan runs from last to first and stops at the first match. Matching is by
				// local name, so a prefixed xsi:type or soapenc:arrayType is found too.
				for (int i = attributes.getLength() - 1; i >= 0; i--) {
					final Attr attribute = (Attr) attributes.item(i);
					final String lname = attribute.getLocalName();
					if (lname.equals("type") || lname.equals("arrayType")) {
						typeName = attribute.getNodeValue();
						break;
					}
				}
			}
			return typeName != null ? typeName : super.getTypeName(object);
		} else {
			return super.getTypeName(object);
		}
	}

	@Override
	protected final NamedNodeMap filterAttributes(final NamedNodeMap attributes) {
		// type attributes are shown as the type name, so they are hidden from the attribute list
		final ListNamedNodeMap filteredAttributes = new ListNamedNodeMap(attributes);
		for (int i = 0; i < filteredAttributes.getLength(); i++) {
			final Attr attr = (Attr) filteredAttributes.item(i);
			final String lname = attr.getLocalName();
			if (lname.equals("type") || lname.equals("arrayType")) {
				// The post-decrement keeps the index on the entry that slid into the removed slot:
				// removing index 1 of [a, type, b] checks b next at index 1.
				filteredAttributes.removeItem(i--);
			}
		}
		return filteredAttributes;
	}

	@Override
	protected final Object formatValue(final Object object) {
		if (object instanceof RPCParameter) {
			return "";
		} else {
			return super.formatValue(object);
		}
	}

	@Override
	protected final Object getChildOf(final Object parent, final int index) {
		if (parent instanceof RPCMethodList) {
			return ((RPCMethodList) parent).get(index);
		} else if (parent instanceof RPCParameter) {
			final RPCParameter method = (RPCParameter) parent;
			if (index == 0) {
				// Index 0 is always the parameters, which are the request element's child nodes.
				return new PropertyNode("Parameters", method.getValue());
			} else if (index == 1 && method.getType() != null) {
				final Node result = (Node) method.getType();
				// When the response element wraps a single child named Result, that child is shown
				// directly rather than its wrapper.
				if (result.getChildNodes().getLength() == 1 && "Result".equals(result.getFirstChild().getLocalName())) {
					return new PropertyNode("Result", result.getFirstChild());
				} else {
					return new PropertyNode("Result", result);
				}
			} else if (index > 0 && method.getData() != null) {
				return new PropertyNode("Fault", method.getData());
			} else {
				// Placeholder row for a call with neither result nor fault, for example when the
				// response could not be parsed.
				return new PropertyNode("Result", null);
			}
		} else {
			return super.getChildOf(parent, index);
		}
	}

	@Override
	protected final int getChildCountOf(final Object parent) {
		if (parent instanceof RPCMethodList) {
			return ((RPCMethodList) parent).size();
		} else if (parent instanceof RPCParameter) {
			final RPCParameter method = (RPCParameter) parent;
			// Both a result and a fault give Parameters, Result and Fault. Otherwise there are two
			// rows: Parameters plus whichever one of Result, Fault or the empty Result placeholder
			// getChildOf supplies.
			if (method.getType() != null && method.getData() != null) {
				return 3;
			} else if (method.getType() == null && method.getData() == null) {
				return 2;
			} else {
				return 2;
			}
		} else {
			return super.getChildCountOf(parent);
		}
	}

}
