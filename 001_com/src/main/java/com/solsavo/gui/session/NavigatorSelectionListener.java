/*
 * Forwards a node selection to the frame only when all of these hold: navigator tabs exist,
 * automatic sequence scrolling is on, the node is not a TransactionPair, and the active navigator
 * reports its last item selected. Otherwise it returns false. Search hits are ignored.
 */
package com.solsavo.gui.session;

import com.solsavo.gui.find.SearchHit;
import com.solsavo.gui.session.list.SelectionListener;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.TransactionPair;

final class NavigatorSelectionListener implements SelectionListener {
	private AbstractSessionFrame frame;
	
	NavigatorSelectionListener(AbstractSessionFrame frame) {
		this.frame = frame;
	}
	
	@Override
	public final boolean select(ModelNode2 node) {
		if (this.frame.navTabs != null && this.frame.autoScrollSequence && !(node instanceof TransactionPair)) {
			if (this.frame.activeNavigator().isLastSelected()) {
				return this.frame.select(node);
			}
		}
		return false;
	}

	@Override
	public final void select(SearchHit hit) {
	}
}
