/*
 * Scroll pane hosting viewer content; under the Mac Aqua look it reports optimized drawing as off,
 * so Swing treats its children as possibly overlapping when repainting.
 */
package com.solsavo.gui.transaction.viewers.lib;

import com.solsavo.gui.utils.UIUtils;

import javax.swing.JScrollPane;

/*package*/ class ViewerScrollPane extends JScrollPane {
	final AbstractScrollPaneTransactionViewer owner;

	ViewerScrollPane(AbstractScrollPaneTransactionViewer viewer) {
		super();
		owner = viewer;
	}

	@Override
	public boolean isOptimizedDrawingEnabled() {
		if (UIUtils.isMacAqua()) {
			return false;
		} else {
			return super.isOptimizedDrawingEnabled();
		}
	}
}
