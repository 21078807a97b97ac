/*
 * Name/value tree table for one validated transaction, with rows for URL, status, content type and
 * an optional failure, plus warning and error rows whose children list each validator message.
 * setTransactions rebuilds all values and message children from the first node on every call and
 * reloads the model. It then inserts or removes the failure row depending on whether the
 * transaction holds an exception. refresh does nothing, so the panel changes only through
 * setTransactions.
 */
package com.solsavo.validator.gui;

import com.solsavo.gui.lib.treetable.DefaultTreeTableNode;
import com.solsavo.gui.transaction.general.TransactionDetails;
import com.solsavo.model.ModelNode2;
import com.solsavo.validator.ValidatedTransaction;
import com.solsavo.validator.ValidatorMessage;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.http.RemoteServerClosedConnectionException;
import com.xk72.proxy.lib.ContentTypeUtils;
import com.xk72.util.TextUtils;

public final class ValidatorSummaryPanel extends TransactionDetails {
	private DefaultTreeTableNode urlNode;
	private DefaultTreeTableNode statusNode;
	private DefaultTreeTableNode contentTypeNode;
	/**
	 * Always created, but kept under the root only while the shown transaction has an exception;
	 * setTransactions detaches and reattaches it.
	 */
	private DefaultTreeTableNode failureNode;
	private DefaultTreeTableNode warningsNode;
	private DefaultTreeTableNode errorsNode;

	public ValidatorSummaryPanel() {
		model.addColumn("Name");
		model.addColumn("Value", String.class);

		urlNode = new DefaultTreeTableNode("URL");
		statusNode = new DefaultTreeTableNode("Status");
		contentTypeNode = new DefaultTreeTableNode("Content-Type");
		failureNode = new DefaultTreeTableNode("Failure");
		warningsNode = new DefaultTreeTableNode("Warnings");
		errorsNode = new DefaultTreeTableNode("Errors");

		root.add(urlNode);
		root.add(statusNode);
		root.add(contentTypeNode);
		root.add(failureNode);
		root.add(warningsNode);
		root.add(errorsNode);
	}

	@Override
	public final void refresh() {}

	@Override
	public final void setTransactions(ModelNode2[] transactions) {
		// Only the first node is shown; the array must be non-empty and hold a
		// ValidatedTransaction there.
		ValidatedTransaction validationTransaction = (ValidatedTransaction)transactions[0];
		urlNode.setValue(validationTransaction.toString());
		// Without a response header the row shows "-"; otherwise ContentTypeUtils reads the
		// header, with "-" as its second argument.
		if(validationTransaction.getTransaction().getResponseHeader() != null)
			contentTypeNode.setValue(ContentTypeUtils.getContentType(validationTransaction.getTransaction().getResponseHeader(), "-"));
		else
			contentTypeNode.setValue("-");
		// Status precedence: a transaction that is not completed shows Waiting whatever its other
		// flags; completed and cancelled shows Failed; completed and not cancelled picks Valid or
		// Invalid from isInProgress.
		if(validationTransaction.isCompleted() == false)
			statusNode.setValue("Waiting");
		else if(validationTransaction.isCancelled() == false)
			statusNode.setValue(validationTransaction.isInProgress() ? "Valid" : "Invalid");
		else
			statusNode.setValue("Failed");

		warningsNode.setValue(validationTransaction.getStatusCode()); // the warning count (ValidationTask files it there)
		errorsNode.setValue(validationTransaction.getWarningCount());

		// Children are cleared first so repeated calls do not pile up message nodes from earlier
		// transactions.
		warningsNode.removeAllChildren();
		errorsNode.removeAllChildren();

		if((validationTransaction.getErrors() != null) && (validationTransaction.getErrors().isEmpty() == false)) {
			for(ValidatorMessage message : validationTransaction.getErrors()) {
				DefaultTreeTableNode warning = createMessageNode(message);
				warningsNode.add(warning);
			}
		}

		if((validationTransaction.getWarnings() != null) && (validationTransaction.getWarnings().isEmpty() == false)) {
			for(ValidatorMessage message : validationTransaction.getWarnings()) {
				DefaultTreeTableNode warning = createMessageNode(message);
				errorsNode.add(warning);
			}
		}

		boolean insert = false;
		if(validationTransaction.getException() != null) {
			Exception exception = validationTransaction.getException();
			// These two exception types show only their message; any other exception is passed to
			// TextUtils.describe.
			if(exception instanceof ProxyException || exception instanceof RemoteServerClosedConnectionException)
				failureNode.setValue(exception.getMessage());
			else
				failureNode.setValue(TextUtils.describe(exception));
			insert = true;
		}

		// The model is reloaded and a structure change is fired before the failure row is moved,
		// so the insert or remove events below apply to the rebuilt tree.
		model.reload();
		model.fireStructureChanged();
		if(insert) {
			// The contains check keeps the row from being inserted twice on repeated calls; it
			// goes right after Status, its place in the constructor's order.
			if(root.contains(failureNode) == false) {
				root.insertChildAfter(failureNode, statusNode);
				model.fireNodesInserted(new Object[] { root }, new Object[] { failureNode });
			}
		}
		else {
			// The index is looked up before removal because fireNodesRemoved needs the row's old
			// position.
			int index = root.indexOf(failureNode);
			if(index != -1) {
				root.remove(index);
				model.fireNodesRemoved(new Object[] { root }, new int[] { index }, new Object[] { failureNode });
			}
		}
	}

	private static DefaultTreeTableNode createMessageNode(ValidatorMessage message) {
		String name = "General";
		if(message.getLine() != null)
			name = "Line " + message.getLine() + ((message.getColumn() != null) ? " Col " + message.getColumn() : "");
		DefaultTreeTableNode warning = new DefaultTreeTableNode(name, message);
		warning.setUserObject(message);
		return warning;
	}
}
