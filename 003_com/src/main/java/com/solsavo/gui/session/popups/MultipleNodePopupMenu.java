/*
 * Builds the popup for a selection of several model nodes, so most actions get the whole nodes
 * array. A diff entry appears only for a pair of transactions. The navigator's type decides which
 * view-switch entry is added. toLocation is unsupported; toLocations gathers one location per node
 * for the inherited location-based entries.
 */
package com.solsavo.gui.session.popups;

import com.solsavo.gui.find.AdvancedFindDialog;
import com.solsavo.gui.navigator.NavigatorBase;
import com.solsavo.gui.session.SessionConfiguration;
import com.solsavo.gui.session.tables.TransactionSearchFilter;
import com.solsavo.gui.session.trees.SessionTree;
import com.solsavo.gui.session.trees.SessionTreePanel;
import com.solsavo.gui.transaction.actions.AdvancedRepeatAction;
import com.solsavo.gui.transaction.actions.CopyURLsAction;
import com.solsavo.gui.transaction.actions.DiffAction;
import com.solsavo.gui.transaction.actions.ExportAction;
import com.solsavo.gui.transaction.actions.PublishAction;
import com.solsavo.gui.transaction.actions.RepeatAction;
import com.solsavo.gui.transaction.actions.SaveTransactionsAction;
import com.solsavo.gui.transaction.actions.SwitchSequenceNavigatorAction;
import com.solsavo.gui.transaction.actions.SwitchStructureNavigatorAction;
import com.solsavo.gui.transaction.actions.ValidateAction;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.ModelNode2;
import com.xk72.common.net.Location;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.jdt.annotation.NonNull;

public class MultipleNodePopupMenu extends AbstractModelNodePopupMenu {
	public MultipleNodePopupMenu(@NonNull ModelNode2 @NonNull [] nodes, NavigatorBase<?> navigator, SessionConfiguration sessionConfig, AdvancedFindDialog dialog) {
		super(nodes, navigator, sessionConfig, dialog);
	}

	@Override
	protected void prepare(Component sourceComponent, int x, int y) {

		// Diff needs exactly two entries that are both TransactionRecord. A host plus a
		// transaction gets no diff entry, and neither do three transactions.
		if (nodes.length == 2 && nodes[0] instanceof TransactionRecord && nodes[1] instanceof TransactionRecord) {
			add(new DiffAction(nodes));
		}
		add(new CopyURLsAction(nodes));
		add(new SaveTransactionsAction(nodes));
		add(new ExportAction(nodes));
		addSeparator();

		add(new RepeatAction(nodes));
		add(new AdvancedRepeatAction(nodes));
		add(new ValidateAction(nodes));
		add(new PublishAction(nodes));

		addSeparator();

		// A TransactionSearchFilter or SessionTree navigator gets the structure switch, and a
		// SessionTreePanel gets the sequence switch. Any other navigator gets neither, yet the
		// separator below is still added.
		if (this.navigator instanceof TransactionSearchFilter || this.navigator instanceof SessionTree) {
			add(new SwitchStructureNavigatorAction(nodes, this.navigator));
		} else if (this.navigator instanceof SessionTreePanel) {
			add(new SwitchSequenceNavigatorAction(nodes, this.navigator));
		}

		addSeparator();

		if (addReorder()) {
			addSeparator();
		}

		addFocus();
		addIgnore();

		addSeparator();

		addClear();
		addClearOthers();
	}

	@Override
	protected Location toLocation() {
		// One location has no meaning for several nodes, so any call throws; toLocations below
		// supplies the per-node list.
		throw new UnsupportedOperationException();
	}

	@Override
	protected Collection<Location> toLocations() {
		// The order follows the nodes array, and a node whose toLocation is null is skipped. For
		// three nodes where one has no location, the list holds two entries; if no node has a
		// location, it is empty.
		Collection<Location> c = new ArrayList<Location>();
		for (ModelNode2 node : nodes) {
			Location loc = node.toLocation();
			if (loc != null) {
				c.add(loc);
			}
		}
		return c;
	}
}
