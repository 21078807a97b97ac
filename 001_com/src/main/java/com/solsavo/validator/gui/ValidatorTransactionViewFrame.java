/*
 * Tabbed view of one validated transaction: an overview tab built around a ValidatorSummaryPanel,
 * plus request and response tabs managed by ValidatorTransactionTabs. View menu actions bound to
 * the menu shortcut plus 1, 2 and 3 switch between these tabs. showFindResult loads a hit's
 * transaction and applies the find in the request or response pane that the hit's flags select.
 */
package com.solsavo.validator.gui;

import com.solsavo.gui.find.SearchHit;
import com.solsavo.gui.menus.ViewMenu;
import com.solsavo.gui.session.list.SelectionListener;
import com.solsavo.gui.transaction.FindableTransactionPane;
import com.solsavo.gui.transaction.frames.TabbedViewFrame;
import com.solsavo.model.ModelEvent;
import com.solsavo.model.ModelNode2;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.eclipse.jdt.annotation.NonNull;

public class ValidatorTransactionViewFrame extends TabbedViewFrame {
	private ValidatorViewAction validatorAction = new ValidatorViewAction(this, "Validator");
	private final RequestViewAction requestAction = new RequestViewAction(this, "Request");
	private final ResponseViewAction responseAction = new ResponseViewAction(this, "Response");

	/**
	 * Package-visible, like tabController, so the view actions can select these tabs directly.
	 */
	final ValidatorOverviewPanel overviewPanel;
	final ValidatorTransactionTabs tabController;

	public ValidatorTransactionViewFrame(SelectionListener listener) {
		super(listener);
		overviewPanel = new ValidatorOverviewPanel(new ValidatorSummaryPanel(), listener);
		tabbedPane.add(overviewPanel.getTitle(), overviewPanel.getComponent());
		// Created after the overview tab is added; its onViewersChanged calls refresh on this
		// frame only once its viewer field is set.
		tabController = new ValidatorTransactionTabs(this, tabbedPane);
	}

	public final void showFindResult(SearchHit hit) {
		setModel(hit.getParentNode());
		// Flags 1, 2 and 16 open the request pane, and 4 and 8 the response pane; any other value
		// only loads the model and leaves the selected tab as it was.
		switch(hit.getFlags()) {
		case 1:
		case 2:
		case 16:
			FindableTransactionPane requestViewer = tabController.getShownRequestPanel();
			tabbedPane.setSelectedComponent(requestViewer.getComponent());
			requestViewer.applyFind(hit);
			break;
		case 4:
		case 8:
			FindableTransactionPane responseViewer = tabController.getShownResponsePanel();
			tabbedPane.setSelectedComponent(responseViewer.getComponent());
			responseViewer.applyFind(hit);
			break;
		default:
			break;
		}
	}

	@Override
	protected final void populateViewMenu(ViewMenu menu) {
		menu.add(validatorAction).setAccelerator(
				KeyStroke.getKeyStroke(KeyEvent.VK_1, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
		menu.add(requestAction).setAccelerator(
				KeyStroke.getKeyStroke(KeyEvent.VK_2, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
		menu.add(responseAction).setAccelerator(
				KeyStroke.getKeyStroke(KeyEvent.VK_3, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
	}

	@Override
	protected final void applyModel(@NonNull Object model) {
		// The single model node is wrapped in a one-element array for the tabs, and its toString
		// becomes the header.
		setHeader(model.toString());
		setTransactionModels(new @NonNull ModelNode2[] { (ModelNode2)model });
	}

	@Override
	public final boolean isReady() {
		// The result is always the same as super.isReady().
		if(super.isReady() == false)
			return false;
		ValidatorOverviewPanel overview = overviewPanel;
		return true;
	}

	@Override
	public final void clearModel() {
		super.clearModel();
		overviewPanel.clear();
	}

	/**
	 * Descendant changes are ignored, so the shown tabs do not update when child nodes change.
	 */
	@Override
	public void modelDescendantChanged(ModelEvent event) {
	}
}
