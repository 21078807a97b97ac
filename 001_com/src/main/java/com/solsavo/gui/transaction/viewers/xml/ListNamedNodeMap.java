/*
 * A NamedNodeMap backed by a list that copies the node references of another map when it is built.
 * After that, entries can be dropped by position without changing the source element. Only
 * getLength, item and removeItem work; every name-based lookup or change throws
 * UnsupportedOperationException.
 */
package com.solsavo.gui.transaction.viewers.xml;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public final class ListNamedNodeMap implements NamedNodeMap {

	private final List<Node> nodes = new ArrayList<Node>();

	public ListNamedNodeMap() {
	}

	/**
	 * Items are copied in the original map's order, so positions match it until removeItem shifts
	 * later entries down by one.
	 */
	public ListNamedNodeMap(final NamedNodeMap original) {
		final int length = original.getLength();
		for (int i = 0; i < length; i++) {
			final Node item = original.item(i);
			nodes.add(item);
		}
	}

	@Override
	public final int getLength() {
		return nodes.size();
	}

	@Override
	public final Node getNamedItem(final String name) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final Node getNamedItemNS(final String namespaceURI, final String localName) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final Node item(final int index) {
		// An index outside 0 to getLength() - 1 makes the backing list throw
		// IndexOutOfBoundsException.
		return nodes.get(index);
	}

	public final Node removeItem(final int index) {
		return nodes.remove(index);
	}

	@Override
	public final Node removeNamedItem(final String path) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final Node removeNamedItemNS(final String namespaceURI, final String localName) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final Node setNamedItem(final Node arg) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final Node setNamedItemNS(final Node arg) {
		throw new UnsupportedOperationException();
	}

}
