/*
 * Opens the parent's compose flow with a GET to a path's URL. It reuses the protocol version of
 * the last transaction found under that path. The owning session is found once, in the
 * constructor, by climbing parents.
 */
package com.solsavo.gui.transaction.actions;

import com.solsavo.gui.session.actions.AbstractComposeAction;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.Path2;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.Session2;

import java.awt.event.ActionEvent;
import java.net.MalformedURLException;
import java.util.List;
import java.util.ListIterator;

public class PathComposeAction extends AbstractComposeAction {

	private Path2 path;

	public PathComposeAction(Path2 path) {
		super("Compose", findSessionNode(path));
		this.path = path;
	}

	/**
	 * Static so it can run inside the super(...) argument, before the path field is assigned.
	 */
	private static Session2 findSessionNode(ModelNode2 node) {
		while (!(node instanceof Session2)) {
			node = node.getParent();
		}
		return (Session2) node;
	}

	public void actionPerformed(ActionEvent event) {
		try {
			TransactionRecord transaction = findTransaction(path);
			// With no transaction under the path, the protocol version passed is null. A malformed
			// path URL cancels the compose without any message.
			compose(path.getUrl(), "GET", null, transaction == null ? null : transaction.getProtocolVersion());
		} catch (MalformedURLException ex) {
			// ignore a malformed URL
		}
	}

	/**
	 * Scans children from the end, so direct transactions win over nested ones: for children [t1,
	 * p, t2] it returns t2. It recurses into subpaths, last first, only when there is no direct
	 * transaction, and returns null when nothing is found below.
	 */
	private TransactionRecord findTransaction(Path2 path) {
		List children;
		ListIterator i;

		children = path.getChildren();
		i = children.listIterator(children.size());
		while (i.hasPrevious()) {
			ModelNode2 child;
			child = (ModelNode2) i.previous();
			if (child instanceof TransactionRecord) {
				return (TransactionRecord) child;
			}
		}
		i = children.listIterator(children.size());
		while (i.hasPrevious()) {
			ModelNode2 child;
			child = (ModelNode2) i.previous();
			if (child instanceof Path2) {
				TransactionRecord result = findTransaction((Path2) child);
				if (result != null) {
					return result;
				}
			}
		}
		return null;
	}

}
