/*
 * Wraps a ModelNode2 comparator and swaps its arguments, giving descending order; the arguments
 * must be ModelNode2, or the casts throw.
 */
package com.solsavo.model;

import java.util.Comparator;

final class ReversedComparator implements Comparator {

	private Comparator<ModelNode2> delegate;

	ReversedComparator(Comparator<ModelNode2> delegate) {
		this.delegate = delegate;
	}

	@Override
	public final int compare(Object object1, Object object2) {
		return delegate.compare((ModelNode2) object2, (ModelNode2) object1);
	}

}
