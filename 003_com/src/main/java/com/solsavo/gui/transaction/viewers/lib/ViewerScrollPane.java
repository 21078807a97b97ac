package com.solsavo.gui.transaction.viewers.lib;

import com.solsavo.gui.utils.UIUtils;

import java.util.Objects;

import javax.swing.JScrollPane;

/**
 * Scroll pane that turns off optimized drawing under the Mac look and feel
 */
class ViewerScrollPane extends JScrollPane {

	final AbstractScrollPaneTransactionViewer viewer;

	ViewerScrollPane(AbstractScrollPaneTransactionViewer viewer) {
		super();
		this.viewer = Objects.requireNonNull(viewer);
	}

	@Override
	public boolean isOptimizedDrawingEnabled() {
		// Returning false tells Swing the children may overlap, so under the Mac look and feel
		// repaints skip the optimized path.
		if (UIUtils.isMacAqua())
			return false;
		return super.isOptimizedDrawingEnabled();
	}

}
