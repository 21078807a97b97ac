/*
 * A NamedNodeMap backed by a list snapshot of another map's nodes, which callers can reorder or
 * shrink by index without touching the source map. It supports only length, index lookup and
 * removeAt. Every lookup or change by name throws UnsupportedOperationException.
 */
package com.solsavo.gui.transaction.viewers.xml;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public final class NodeMapCopy implements NamedNodeMap {
    private final List<Node> nodes = new ArrayList<>();

    public NodeMapCopy() {
    }

    /**
     * Copies the node references in index order. The nodes themselves are shared, not cloned, and
     * later changes to the source map do not show here.
     */
    public NodeMapCopy(NamedNodeMap map) {
        final int length = map.getLength();
        for (int i = 0, k = length; i < k; i++) {
            final Node node = map.item(i);
            nodes.add(node);
        }
    }

    @Override
    public final int getLength() {
        return nodes.size();
    }

    @Override
    public final Node getNamedItem(String name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Node getNamedItemNS(String namespaceURI, String localName) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Node item(int i) {
        // An out-of-range index throws IndexOutOfBoundsException from List.get instead of
        // returning null.
        return nodes.get(i);
    }

    /**
     * Later items shift down by one, so a caller removing several items while walking forward must
     * not advance the index after a removal.
     */
    public final Node removeAt(int i) {
        return nodes.remove(i);
    }

    @Override
    public final Node removeNamedItem(String name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Node removeNamedItemNS(String namespaceURI, String localName) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Node setNamedItem(Node node) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Node setNamedItemNS(Node node) {
        throw new UnsupportedOperationException();
    }
}
