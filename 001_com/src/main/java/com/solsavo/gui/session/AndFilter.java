/*
 * A model filter that accepts a node only when both wrapped filters accept it; once the first
 * filter rejects a node, the second is never asked.
 */
package com.solsavo.gui.session;

import com.solsavo.model.ModelFilter;
import com.solsavo.model.ModelNode2;

import org.eclipse.jdt.annotation.NonNull;

final class AndFilter implements ModelFilter {
	private ModelFilter first;
	private ModelFilter second;
	private AbstractSessionFrame frame;
	
	AndFilter(AbstractSessionFrame frame, ModelFilter first, ModelFilter second) {
		this.frame = frame;
		this.first = first;
		this.second = second;
	}
	
	@Override
	public final boolean accepts(@NonNull ModelNode2 node) {
		return (this.first.accepts(node) && this.second.accepts(node));
	}
}
