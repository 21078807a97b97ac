/*
 * Presents a set of transaction viewers as tabs and passes selection, search, clearing and close
 * checks to one ViewerTabsController. The constructors join the root viewers and then the
 * transaction viewers into one ordered list, so a viewer's position in that list is its index for
 * the controller. Subclasses supply the side through getSide, which setTransactions passes on
 * together with the record taken from the first selected node. Each viewer gets a popup mouse
 * listener bound to this panel.
 */
package com.solsavo.gui.transaction;

import com.solsavo.gui.find.ModelNodeHit;
import com.solsavo.gui.transaction.viewers.TransactionViewer;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionProvider;
import com.solsavo.model.TransactionSide;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Encapsulates the logic for updating and swapping between the viewers and their tabs in the UI based on the
 * selected transaction and side.
 */
public abstract class TransactionCombinedPanel extends NamedContentPanel {

	private final ViewerTabsController controller;

	public TransactionCombinedPanel(@NonNull String title, List<TransactionViewer> rootViewers, List<TransactionViewer> transactionViewers, boolean alwaysReload) {
		// Default is the first transaction viewer, else the first root viewer, else null; e.g.
		// root [A,B] with no transaction viewers picks A.
		this(title, rootViewers, transactionViewers, !transactionViewers.isEmpty() ? transactionViewers.get(0) : !rootViewers.isEmpty() ? rootViewers.get(0) : null, alwaysReload);
	}

	public TransactionCombinedPanel(@NonNull String title, List<TransactionViewer> rootViewers, List<TransactionViewer> transactionViewers, TransactionViewer defaultViewer, boolean alwaysReload) {
		super(title);
		final List<TransactionViewer> orderedViewers = new ArrayList<TransactionViewer>(rootViewers.size() + transactionViewers.size());
		orderedViewers.addAll(rootViewers);
		orderedViewers.addAll(transactionViewers);

		controller = new ViewerTabsController(orderedViewers, alwaysReload);

		// The default index is counted in the joined list. With root [A,B] and transaction [C,D],
		// default D gives 1 + 2 = 3. Root viewers are searched first, and a viewer found in
		// neither list leaves the controller's default unchanged.
		if (defaultViewer != null) {
			final int indexOf;
			if ((indexOf = rootViewers.indexOf(defaultViewer)) != -1) {
				controller.setDefaultViewerIndex(indexOf);
			} else {
				final int rIndexOf;
				if ((rIndexOf = transactionViewers.indexOf(defaultViewer)) != -1) {
					controller.setDefaultViewerIndex(rIndexOf + rootViewers.size());
				}
			}
		}

		for (final TransactionViewer viewer : orderedViewers) {
			viewer.addMouseListener2(new ViewerPopupListener(this, viewer));
		}
	}

	@Override
	public final void clear() {
		controller.reset();
	}

	@Override
	public final @NonNull JComponent getComponent() {
		final JComponent component;
		component = (JComponent) controller.getTabbedPane();
		// Tags the tabbed pane with this panel under a client property key, so code holding only
		// the component can reach its panel; repeated calls overwrite the same key.
		component.putClientProperty("com.solsavo.gui.transaction.TransactionViewerPanel", this);
		return component;
	}

	@Override
	public final void setTransactions(ModelNode2[] nodes) {
		// Only the first node is used. An empty array throws ArrayIndexOutOfBoundsException, a
		// null first element throws NullPointerException from getClass, and any other type throws
		// IllegalArgumentException.
		if (nodes[0] instanceof TransactionRecord) {
			loadNode((TransactionRecord) nodes[0], getSide());
		} else if (nodes[0] instanceof TransactionProvider) {
			loadNode(((TransactionProvider) nodes[0]).getTransaction(), getSide());
		} else {
			throw new IllegalArgumentException("TransactionCombinedPanel received incompatible node: " + nodes[0].getClass().getName());
		}
	}

	protected abstract TransactionSide getSide();

	/**
	 * Throws ViewChangeFailedException from the controller when the active viewer refuses to let
	 * go.
	 */
	public final void loadNode(TransactionRecord rootnode, @NonNull TransactionSide side) {
		controller.setNode(rootnode, side);
	}

	@Override
	public final void find(ModelNodeHit hit) {
		controller.searchViewers(hit);
	}

	/**
	 * True when no viewer is active or the active viewer's applyFilter(false) succeeds.
	 */
	public final boolean canClose() {
		return controller.canClose();
	}
}
