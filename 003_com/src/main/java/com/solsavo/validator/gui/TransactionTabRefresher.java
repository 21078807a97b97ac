/*
 * Tab controller for ValidatorTransactionViewFrame that calls the frame's updateTabs each time the
 * controller reports that the tabs were rebuilt.
 */
package com.solsavo.validator.gui;

import com.solsavo.gui.transaction.ghti.TransactionTabsController;

import java.util.Objects;

import javax.swing.JTabbedPane;

final class TransactionTabRefresher
extends TransactionTabsController {
	private ValidatorTransactionViewFrame refresh;

	TransactionTabRefresher(ValidatorTransactionViewFrame proxy, JTabbedPane tabbedPane2) {
		super(tabbedPane2);
		// A null frame fails here at construction rather than later at the first rebuild.
		this.refresh = Objects.requireNonNull(proxy);
	}

	@Override
	protected final void onTabsRebuilt() {
		this.refresh.updateTabs();
	}
}
