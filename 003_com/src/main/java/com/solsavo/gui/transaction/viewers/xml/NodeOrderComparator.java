/*
 * Orders TreeTableRow objects so that rows with the same XML content compare equal and other rows
 * get a content-based order. Keys are tried in turn: depth, then for DOM nodes the node type, name
 * and value, then the column values from index 1 on. The first key that differs decides. Null
 * rows, values, names and columns sort before non-null ones.
 */
package com.solsavo.gui.transaction.viewers.xml;

import java.util.Comparator;

import org.w3c.dom.Node;

import com.solsavo.gui.transaction.diff.TreeTableRow;

final class NodeOrderComparator implements Comparator {

    @Override
    public final int compare(final Object aObject, final Object aObject1) {
        final TreeTableRow row1 = (TreeTableRow) aObject, row2 = (TreeTableRow) aObject1;
        // The same reference, including both null, is equal without further checks.
        if (row1 != row2) {
            if (row1 == null) {
                return -1;
            } else if (row2 == null) {
                return 1;
            } else {
                // Shallower rows come first, so depth 1 against depth 2 returns -1.
                if (row1.getDepth() < row2.getDepth()) {
                    return -1;
                } else if (row1.getDepth() > row2.getDepth()) {
                    return 1;
                } else {
                    final Object value1 = row1.getValue(), value2 = row2.getValue();
                    if (value1 != value2) {
                        if (value1 instanceof Node && value2 instanceof Node) {
                            final Node node1 = (Node) value1, node2 = (Node) value2;
                            final short nodeType1 = node1.getNodeType(), nodeType2 = node2.getNodeType();
                            // DOM type codes decide next, so an element (type 1) sorts before a
                            // text node (type 3) at the same depth.
                            if (nodeType1 < nodeType2) {
                                return -1;
                            } else if (nodeType1 > nodeType2) {
                                return 1;
                            } else {
                                final String nodeName1 = node1.getNodeName(), nodeName2 = node2.getNodeName();
                                // Reference inequality only skips compareTo for identical strings.
                                // Equal strings held in distinct objects still reach compareTo,
                                // yield 0 and let the comparison continue.
                                if (nodeName1 != nodeName2) {
                                    if (nodeName1 == null) {
                                        return -1;
                                    } else if (nodeName2 == null) {
                                        return 1;
                                    }
                                    final int result = nodeName1.compareTo(nodeName2);
                                    if (result != 0) {
                                        return result;
                                    }
                                }

                                // Node values matter only when type and name match. For example,
                                // two text nodes with values "a" and "b" give a negative result.
                                final String nodeValue1 = node1.getNodeValue(), nodeValue2 = node2.getNodeValue();
                                if (nodeValue1 != nodeValue2) {
                                    if (nodeValue1 == null) {
                                        return -1;
                                    } else if (nodeValue2 == null) {
                                        return 1;
                                    }
                                    final int result = nodeValue1.compareTo(nodeValue2);
                                    if (result != 0) {
                                        return result;
                                    }
                                }
                            }
                        } else if (value1 == null) {
                            return -1;
                        } else if (value2 == null) {
                            return 1;
                        } else if (!value1.equals(value2)) {
                            // A DOM node sorts before any non-node value. Two non-node values are
                            // compared by their toString text.
                            if (value1 instanceof Node) {
                                return -1;
                            } else if (value2 instanceof Node) {
                                return 1;
                            }
                            final int result = value1.toString().compareTo(value2.toString());
                            if (result != 0) {
                                return result;
                            }
                        }
                    }

                    // Reached whenever the primary value did not decide, including two equal
                    // nodes. Column 0 is not compared. Each later column is checked for null, then
                    // compared by toString text.
                    final Object[] values1 = row1.getValues(), values2 = row2.getValues();
                    if (values1 != values2) {
                        for (int i = 1; i < values1.length; i++) {
                            if (values1[i] != values2[i]) {
                                if (values1[i] == null) {
                                    return -1;
                                } else if (values2[i] == null) {
                                    return 1;
                                }
                                if (!values1[i].equals(values2[i])) {
                                    final int result = values1[i].toString().compareTo(values2[i].toString());
                                    if (result != 0) {
                                        return result;
                                    }
                                }
                            }
                        }
                    }
                    // Only rows that match on every key get here.
                    return 0;
                }
            }
        } else {
            return 0;
        }
    }

}
