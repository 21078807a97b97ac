/*
 * Starts a composed GET request for a path node's URL. The constructor finds the owning Session2
 * for the base class. When the action fires, it searches for the latest transaction under the path
 * and reuses its protocol version, or null if there is none. A malformed URL ends the action
 * silently.
 */
package com.solsavo.gui.transaction.actions;

import com.solsavo.gui.session.actions.AbstractComposeAction;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.PathNode;
import com.solsavo.model.Session2;
import com.solsavo.model.TransactionRecord;

import java.awt.event.ActionEvent;
import java.net.MalformedURLException;
import java.util.List;
import java.util.ListIterator;

public class PathComposeAction extends AbstractComposeAction {
	private PathNode path;

	public PathComposeAction(final PathNode path) {
		super("Compose", findSessionNode(path));
		this.path = path;
	}

	/**
	 * Climbs parents until a Session2 is reached, so the node passed in is expected to lie under a
	 * session.
	 */
	private static Session2 findSessionNode(ModelNode2 node) {
		while (!(node instanceof Session2)) node = node.getParent();
		return(Session2) node;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		try {
			final TransactionRecord lastTransaction = findLastTransaction(path);
			compose(path.getUrl(), "GET", null, lastTransaction == null ? null : lastTransaction.getProtocolVersion());
		} catch (final MalformedURLException ignored) {
		}
	}

	/**
	 * Scans direct children from last to first and returns the first TransactionRecord. Only if
	 * there is none does it recurse into child PathNodes, again from last to first. The first hit
	 * is returned, and null means there are no transactions below.
	 */
	private TransactionRecord findLastTransaction(final PathNode path) {
		final List<ModelNode2> children = path.getChildren();
		final ListIterator<ModelNode2> transactionIterator = children.listIterator(children.size());
		while (transactionIterator.hasPrevious()) {
			final ModelNode2 child = transactionIterator.previous();
			if (child instanceof TransactionRecord) {
				return(TransactionRecord) child;
			}
		}
		final ListIterator<ModelNode2> pathIterator = children.listIterator(children.size());
		while (pathIterator.hasPrevious()) {
			final ModelNode2 child = pathIterator.previous();
			if (child instanceof PathNode) {
				final TransactionRecord lastTransaction = findLastTransaction((PathNode) child);
				if (lastTransaction != null) {
					return lastTransaction;
				}
			}
		}
		return null;
	}
}
