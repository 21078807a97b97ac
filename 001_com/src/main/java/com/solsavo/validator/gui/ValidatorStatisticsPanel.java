/*
 * Name/value tree table of validation counts over a set of transactions: buildNodes lays out the
 * rows once from the constructor, and setTransactions refills their values from a fresh
 * ValidationStatistics and reloads the model.
 */
package com.solsavo.validator.gui;

import com.solsavo.gui.lib.treetable.DefaultTreeTableNode;
import com.solsavo.gui.transaction.general.TransactionDetails;
import com.solsavo.model.ModelNode2;
import com.solsavo.validator.ValidationStatistics;

public class ValidatorStatisticsPanel extends TransactionDetails {
	private DefaultTreeTableNode requestsNode;
	private DefaultTreeTableNode warningsNode;
	private DefaultTreeTableNode errorsNode;

	public ValidatorStatisticsPanel() {
		model.addColumn("Name");
		model.addColumn("Value", String.class);

		// Called from the constructor, so a subclass override runs before the subclass's own
		// constructor body and field initializers.
		buildNodes();
	}

	/**
	 * Subclasses override this to add rows and call super to keep these ones; setTransactions
	 * reads the Requests children by index 0 to 3, so their order must stay Valid, Invalid,
	 * Failed, Waiting.
	 */
	protected void buildNodes() {
		requestsNode = new DefaultTreeTableNode("Requests");
		requestsNode.add(new DefaultTreeTableNode("Valid"));
		requestsNode.add(new DefaultTreeTableNode("Invalid"));
		requestsNode.add(new DefaultTreeTableNode("Failed"));
		requestsNode.add(new DefaultTreeTableNode("Waiting"));

		root.add(requestsNode);
		warningsNode = new DefaultTreeTableNode("Warnings");
		errorsNode = new DefaultTreeTableNode("Errors");

		root.add(warningsNode);
		root.add(errorsNode);
	}

	@Override
	public void setTransactions(ModelNode2[] transactions) {
		ValidationStatistics statistics = new ValidationStatistics();
		if(transactions != null)
			statistics.addTransactions(transactions);

		// Requests shows the total; Waiting is derived as total minus completed, so 10
		// transactions with 7 completed shows 3.
		requestsNode.setValue(statistics.getTransactionCount());
		// The built ValidationStatistics (003) files its counts under other names: valid requests
		// are its warningCount, invalid ones its errorCount and failed ones its validCount.
		((DefaultTreeTableNode)requestsNode.getChildAt(0)).setValue(statistics.getWarningCount());
		((DefaultTreeTableNode)requestsNode.getChildAt(1)).setValue(statistics.getErrorCount());
		((DefaultTreeTableNode)requestsNode.getChildAt(2)).setValue(statistics.getValidCount());
		((DefaultTreeTableNode)requestsNode.getChildAt(3)).setValue(statistics.getTransactionCount() - statistics.getCompletedCount());
		warningsNode.setValue(statistics.getErrorTotal());
		errorsNode.setValue(statistics.getWarningTotal());
		model.reload();
	}

	@Override
	public final void refresh() {
		// Passes no transactions, so every value comes from a ValidationStatistics with nothing
		// added rather than from the last set given.
		setTransactions((ModelNode2[])null);
	}
}
