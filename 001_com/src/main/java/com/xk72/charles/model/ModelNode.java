/*
 * Base of a tree of nodes, where each node lazily keeps a list of distinct children and one parent
 * link. addChild wires both directions, and setParent refuses to attach a node that already has a
 * parent. Children are written under the node's lock, but parent is transient and is rebuilt from
 * the children list when read back.
 */
package com.xk72.charles.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jdt.annotation.NonNull;

@Deprecated
public abstract class ModelNode implements Serializable {
	private static final long serialVersionUID = -4687613433043344656L;

	protected List<@NonNull ModelNode> children;
	protected transient volatile ModelNode parent;

	public synchronized void addChild(@NonNull ModelNode node) {
		if (children == null)
			children = new ArrayList<>(1);
		// Duplicates by equals are ignored, and setParent runs only for a newly added node, so
		// re-adding a child never trips the one-parent check.
		if (children.contains(node) == false) {
			children.add(node);
			node.setParent(this);
		}
	}

	protected synchronized void setParent(ModelNode parent) {
		// Clearing to null is always allowed; moving to a new parent needs a null in between.
		if (parent != null && this.parent != null)
			throw new IllegalStateException("ModelNode may only have one parent");
		this.parent = parent;
	}

	private void writeObject(ObjectOutputStream s) throws IOException {
		synchronized (this) {
			s.defaultWriteObject();
		}
	}

	private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
		s.defaultReadObject();
		// reassemble parent references
		if (children != null) {
			for (ModelNode child : children)
				child.parent = this;
		}
	}

	public synchronized int size() {
		if (children != null)
			return children.size();
		else
			return 0;
	}

	public synchronized boolean isEmpty() {
		if (children != null)
			return children.isEmpty();
		else
			return true;
	}

	public abstract String toString();

	public synchronized List<@NonNull ModelNode> getChildren() {
		if (children != null)
			return Collections.unmodifiableList(children);
		else
			return Collections.emptyList();
	}

	public ModelNode getParent() {
		return parent;
	}

	public abstract void accept(DeprecatedMarker marker);
}
