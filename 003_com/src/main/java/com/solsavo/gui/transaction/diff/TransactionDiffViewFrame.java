/*
 * Shows two transactions compared side by side in a tabbed frame whose first tab is an overview
 * panel pairing two general-details trees. showModel receives a model array, clones its first
 * transaction and stores the second on the clone under the "Transaction.Diff" attribute. It then
 * shows and attaches only the clone, so downstream viewers reach both transactions through that
 * one record. clearModel clears both the superclass state and the diff tabs held by
 * diffTableController.
 */
package com.solsavo.gui.transaction.diff;

import com.solsavo.gui.menus.ViewMenu;
import com.solsavo.gui.session.sequence.SessionContext;
import com.solsavo.gui.transaction.frames.AbstractTabbedModelViewFrame;
import com.solsavo.gui.transaction.general.GeneralDetailsPanel;
import com.solsavo.gui.transaction.diff.viewers.DiffGeneralPanel;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.TransactionRecord;

import java.awt.Toolkit;

import javax.swing.Action;
import javax.swing.KeyStroke;

import org.eclipse.jdt.annotation.NonNull;

public class TransactionDiffViewFrame extends AbstractTabbedModelViewFrame {
    DiffViewerTabs diffTableController;

    private final Action requestTab = new TransactionDiffViewFrame$2(this, "Request");

    private final Action responseTab = new TransactionDiffViewFrame$3(this, "Response");

    public TransactionDiffViewFrame(SessionContext ctx) {
	super(ctx);

	overviewView = new DiffGeneralPanel(new GeneralDetailsPanel(), new GeneralDetailsPanel());
	tabbedPane.add(overviewView.getComponent(), overviewView.getTitle());

	diffTableController = new DiffViewerTabs(this, tabbedPane);
    }

    @Override
    public void clearModel() {
	super.clearModel();
	diffTableController.clear();
    }

    @Override
    public boolean canClose() {
	if (!super.canClose())
	    return false;
	// A veto from the superclass leaves the model in place; otherwise the shown transactions and
	// diff tabs are released before the close is allowed.
	clearModel();
	return true;
    }

    @Override
    protected void showModel(@NonNull Object model) {
	// Expects at least two entries that are both TransactionRecords; fewer entries throw
	// ArrayIndexOutOfBoundsException, and other types throw ClassCastException.
	ModelNode2[] nodes = (ModelNode2[]) model;
	TransactionRecord one = (TransactionRecord) nodes[0];
	TransactionRecord two = (TransactionRecord) nodes[1];
	// show a copy of the first transaction that carries the second as its diff target
	one = (TransactionRecord) one.clone();
	one.setAttribute("Transaction.Diff", two);

	showModel(one);
	// Only the clone is attached, and the second transaction is reachable just through its
	// attribute.
	attachAll(new ModelNode2[]{one});
    }

    @Override
    protected void configureViewMenu(ViewMenu menu) {
	// Each tab action gets an accelerator from consecutive key codes combined with the platform's
	// menu shortcut modifier, in the order overview, request, response.
	menu.add(overviewAction).setAccelerator(
	  KeyStroke.getKeyStroke(49, Toolkit.getDefaultToolkit()
	    .getMenuShortcutKeyMaskEx()));
	menu.add(requestTab).setAccelerator(
	  KeyStroke.getKeyStroke(50, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
	menu.add(responseTab)
	  .setAccelerator(
	    KeyStroke.getKeyStroke(51, Toolkit.getDefaultToolkit()
	      .getMenuShortcutKeyMaskEx()));
    }
}
