/*
 * Exports the selected nodes through a given Exporter. doExport gathers the transactions under all
 * the nodes into a TransactionCollector and hands it, with the target file, to the exporter; any
 * IOException goes back to the caller.
 */
package com.solsavo.gui.transaction.actions;

import com.solsavo.export.Exporter;
import com.solsavo.gui.session.actions.AbstractExportAction;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.TransactionCollector;

import java.io.File;
import java.io.IOException;

public class ExportAction extends AbstractExportAction {
	private final ModelNode2[] nodes;

	public ExportAction(final ModelNode2[] nodes) {
		super("Export Session…");
		this.nodes = nodes;
	}

	public ExportAction(final ModelNode2 node) {
		this(new ModelNode2[] { node });
	}

	@Override
	public void doExport(final Exporter exporter, final File file) throws IOException {
		final TransactionCollector transactionCollector = new TransactionCollector();
		transactionCollector.collectAll(this.nodes);
		exporter.export(transactionCollector, file);
	}

	@Override
	protected String defaultFilename() {
		// Name the base class offers as the default export file name.
		return "Untitled";
	}
}
