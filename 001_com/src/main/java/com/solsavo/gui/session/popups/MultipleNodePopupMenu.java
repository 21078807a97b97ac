/*
 * Builds the popup for a selection of several nodes, with entries that act on the whole nodes
 * array. Diff is offered only for a pair of recorded exchanges, and a navigator switch is chosen
 * by navigator type. There is no single location: toLocation throws, so prepare uses none of the
 * helpers that call it. toLocations instead gathers each node's own location for the ignore check.
 */
package com.solsavo.gui.session.popups;

import com.solsavo.gui.find.AdvancedFindDialog;
import com.solsavo.gui.navigator.Navigator;
import com.solsavo.gui.session.ColorRuleSet;
import com.solsavo.gui.session.tables.SessionSequenceTextFilter;
import com.solsavo.gui.session.trees.FilterableSessionTree;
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
import com.solsavo.model.ModelNode2;
import com.solsavo.model.RecordedExchange;
import com.xk72.common.net.Location;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.jdt.annotation.NonNull;

public class MultipleNodePopupMenu extends AbstractModelNodePopupMenu {
	public MultipleNodePopupMenu(@NonNull ModelNode2[] nodes, Navigator<?> navigator, ColorRuleSet focusManager, AdvancedFindDialog findDialog) {
		super(nodes, navigator, focusManager, findDialog);
	}

	@Override
	protected void prepare(Component invoker, int x, int y) {
		// Example: two RecordedExchange nodes add Diff; three nodes, or a pair where one node is
		// another type, do not.
		if (this.nodes.length == 2 && this.nodes[0] instanceof RecordedExchange && this.nodes[1] instanceof RecordedExchange)
			this.add(new DiffAction(this.nodes));
		this.add(new CopyURLsAction(this.nodes));
		this.add(new SaveTransactionsAction(this.nodes));
		this.add(new ExportAction(this.nodes));
		this.addSeparator();
		this.add(new RepeatAction(this.nodes));
		this.add(new AdvancedRepeatAction(this.nodes));
		this.add(new ValidateAction(this.nodes));
		this.add(new PublishAction(this.nodes));
		this.addSeparator();

		// SessionSequenceTextFilter gets the structure switch, and FilterableSessionTree and
		// SessionTreePanel get the sequence switch. Others get neither.
		if (this.navigator instanceof SessionSequenceTextFilter)
			this.add(new SwitchStructureNavigatorAction(nodes, navigator));
		else if (this.navigator instanceof FilterableSessionTree || this.navigator instanceof SessionTreePanel)
			this.add(new SwitchSequenceNavigatorAction(nodes, navigator));

		this.addSeparator();
		// A separator follows only if reordering entries were added.
		if (this.addReorder())
			this.addSeparator();

		this.addFocus();
		this.addIgnore();
		this.addSeparator();
		this.addClear();
		this.addClearOthers();
	}

	@Override
	protected Location toLocation() {
		// With several nodes there is no single location. prepare leaves out the tool and SSL
		// helpers that would call this.
		throw new UnsupportedOperationException();
	}

	@Override
	protected Collection<Location> toLocations() {
		// Example: three nodes where one has a null location give a list of two, and isIgnored
		// then reports true if either of them matches the ignore configuration.
		Collection<Location> locations = new ArrayList<Location>();
		for (ModelNode2 node : this.nodes) {
			Location l = node.getLocation();
			if (l != null)
				locations.add(l);
		}
		return locations;
	}
}
