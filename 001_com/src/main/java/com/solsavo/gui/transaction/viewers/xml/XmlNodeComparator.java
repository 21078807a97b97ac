/*
 * Orders DiffNode objects for the XML diff: first by depth, then by the wrapped node, then by the
 * node's values after slot 0. Two DOM nodes compare by node type number, then node name, then node
 * value. Other wrapped objects compare by toString, and a DOM node sorts before a non-DOM object.
 * Null sorts first at each step, and 0 is returned only when no step finds a difference.
 */
package com.solsavo.gui.transaction.viewers.xml;

import com.solsavo.gui.transaction.diff.DiffNode;

import java.util.Comparator;

import org.w3c.dom.Node;

final class XmlNodeComparator implements Comparator {

	@Override
	public final int compare(final Object o1, final Object o2) {
		final DiffNode n1 = (DiffNode) o1;
		final DiffNode n2 = (DiffNode) o2;
		if (n1 != n2) {
			if (n1 == null) {
				return -1;
			} else if (n2 == null) {
				return 1;
			} else if (n1.getDepth() < n2.getDepth()) {
				// Shallower nodes sort first, so all depth-1 nodes come before any depth-2 node.
				return -1;
			} else if (n1.getDepth() > n2.getDepth()) {
				return 1;
			} else {
				final Object nd1 = n1.getNode();
				final Object nd2 = n2.getNode();
				if (nd1 != nd2) {
					if (nd1 instanceof Node && nd2 instanceof Node) {
						final Node na = (Node) nd1;
						final Node nb = (Node) nd2;
						// Node type constants decide the order, so an element (1) sorts before an
						// attribute (2) and a text node (3).
						if (na.getNodeType() < nb.getNodeType()) {
							return -1;
						} else if (na.getNodeType() > nb.getNodeType()) {
							return 1;
						} else {
							final String nameA = na.getNodeName();
							final String nameB = nb.getNodeName();
							if (nameA != nameB) {
								if (nameA == null) {
									return -1;
								} else if (nameB == null) {
									return 1;
								} else {
									final int cmp = nameA.compareTo(nameB);
									if (cmp != 0) {
										return cmp;
									}
								}
							}
							final String valueA = na.getNodeValue();
							final String valueB = nb.getNodeValue();
							if (valueA != valueB) {
								if (valueA == null) {
									return -1;
								} else if (valueB == null) {
									return 1;
								} else {
									final int cmp = valueA.compareTo(valueB);
									if (cmp != 0) {
										return cmp;
									}
								}
							}
						}
					} else if (nd1 == null) {
						return -1;
					} else if (nd2 == null) {
						return 1;
					} else if (nd1.equals(nd2) == false) {
						// When exactly one side is a DOM node, that side sorts first; otherwise
						// the two toString values decide.
						final int cmp = nd1 instanceof Node ? -1 : nd2 instanceof Node ? 1 : nd1.toString().compareTo(nd2.toString());
						if (cmp != 0) {
							return cmp;
						}
					}
				}
				final Object[] vals1 = n1.getValues();
				final Object[] vals2 = n2.getValues();
				if (vals1 != vals2) {
					// Slot 0 is skipped, and from slot 1 on the first pair that differs by
					// toString decides the order.
					for (int i = 1; i < vals1.length; i++) {
						if (vals1[i] != vals2[i]) {
							if (vals1[i] == null) {
								return -1;
							} else if (vals2[i] == null) {
								return 1;
							} else if (vals1[i].equals(vals2[i]) == false) {
								final int cmp = vals1[i].toString().compareTo(vals2[i].toString());
								if (cmp != 0) {
									return cmp;
								}
							}
						}
					}
				}
			}
		}
		return 0;
	}

}
