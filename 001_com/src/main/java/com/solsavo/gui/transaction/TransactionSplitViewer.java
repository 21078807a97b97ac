/*
 * Stacks a request pane above a response pane in a vertical MemoryJSplitPane. The constructor does
 * not add the panes: layoutPanes must be called before they appear, and clearPanes removes them
 * again. Models and clear calls go to both panes, while a search hit goes to only one, chosen by
 * its flags.
 */
package com.solsavo.gui.transaction;

import com.solsavo.gui.find.SearchHit;
import com.solsavo.gui.lib.MemoryJSplitPane;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.model.ModelNode2;

import javax.swing.JComponent;
import javax.swing.JSplitPane;

import org.eclipse.jdt.annotation.NonNull;

public final class TransactionSplitViewer extends TransactionViewerBase {

	private final @NonNull MemoryJSplitPane splitPane;

	private final FindableTransactionPane requestViewer;
	private final FindableTransactionPane responseViewer;

	public TransactionSplitViewer(FindableTransactionPane requestViewer, FindableTransactionPane responseViewer) {
		super("Contents");

		this.requestViewer = requestViewer;
		this.responseViewer = responseViewer;

		splitPane = new MemoryJSplitPane(JSplitPane.VERTICAL_SPLIT, "RequestResponsePanel.DIVIDER_LOCATON", 150);
		splitPane.putClientProperty("com.solsavo.gui.transaction.TransactionViewerPanel", this);

		UIUtils.styleSplitPane(splitPane);
	}

	public final void layoutPanes() {
		splitPane.setTopComponent(requestViewer.getComponent());
		splitPane.setBottomComponent(responseViewer.getComponent());
	}

	public final void clearPanes() {
		splitPane.removeAll();
	}

	@Override
	public final void clear() {
		requestViewer.clear();
		responseViewer.clear();
	}

	@Override
	public final @NonNull JComponent getComponent() {
		JComponent view = this.contentView;
		return splitPane;
	}

	@Override
	public final void setModels(@NonNull ModelNode2[] transactions) {
		// Both panes receive the same array.
		requestViewer.setModels(transactions);
		responseViewer.setModels(transactions);
	}

	@Override
	public final void applyFind(SearchHit hit) {
		// request parts go to the request viewer, response parts to the response viewer
		switch (hit.getFlags()) {
		// Flags 1, 2 and 16 go to the request pane and 4 and 8 to the response pane. Any other
		// value is ignored, including a combination such as 3, because the switch matches exact
		// values only.
		case 1:
		case 2:
		case 16:
			requestViewer.applyFind(hit);
			return;
		case 4:
		case 8:
			responseViewer.applyFind(hit);
			break;
		default:
			break;
		}
	}
}
