/*
 * Holds two transactions: a source that supplies the start and end times, and an edited
 * transaction that supplies the text, the URL and the timing and size totals. The edited
 * transaction has this node as its parent, which setTransaction sets and readObject restores,
 * while the source is given no parent link.
 */
package com.xk72.charles.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Date;

@Deprecated
public class EditableTransaction extends ModelNode {
	private static final long serialVersionUID = 1L;
	private Transaction source, transaction;

	public EditableTransaction() {
	}

	@Override
	public void accept(DeprecatedMarker marker) {
	}

	/**
	 * The transaction's parent link is rebuilt here after default reading.
	 */
	private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
		s.defaultReadObject();
		if (transaction != null)
			transaction.parent = this;
	}

	public Transaction getSource() {
		return source;
	}

	public void setSource(Transaction source) {
		this.source = source;
	}

	public Transaction getTransaction() {
		return transaction;
	}

	/**
	 * The old transaction is detached first, and the new one is cleared before attaching, so an
	 * earlier owner does not block the new link.
	 */
	public void setTransaction(Transaction transaction) {
		if (this.transaction != null)
			this.transaction.setParent(null);
		this.transaction = transaction;
		if (transaction != null) {
			transaction.setParent(null);
			transaction.setParent(this);
		}
	}

	/**
	 * Throws NullPointerException when no source is set.
	 */
	public Date getEndTime() {
		return source.getEndTime();
	}

	public Date getStartTime() {
		return source.getStartTime();
	}

	public String toString() {
		if (transaction != null)
			return transaction.toString();
		else
			return null;
	}

	public String toUrlString() {
		if (transaction != null)
			return transaction.toUrlString();
		else
			return null;
	}

	/**
	 * These totals call getTransaction() with no null check, unlike toString and toUrlString,
	 * which return null when no transaction is set.
	 */
	public Date getEarliestStartTime() {
		return getTransaction().getEarliestStartTime();
	}

	public Date getLatestTime() {
		return getTransaction().getLatestTime();
	}

	public long getTotalRequestSize() {
		return getTransaction().getTotalRequestSize();
	}

	public long getTotalResponseSize() {
		return getTransaction().getTotalResponseSize();
	}

	public long getTotalSize() {
		return getTransaction().getTotalSize();
	}

	public long getHandshakeSize() {
		return getTransaction().getHandshakeSize();
	}
}
