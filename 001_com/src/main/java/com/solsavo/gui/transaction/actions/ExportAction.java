/*
 * Export action for a node selection. When the parent export flow calls doExport with the chosen
 * exporter and file, the nodes are gathered by a NodeCollector. The collector, not the raw array,
 * is then written out.
 */
package com.solsavo.gui.transaction.actions;

import com.solsavo.export.SessionFileExporter;
import com.solsavo.gui.session.actions.AbstractExportAction;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.NodeCollector;

import java.io.File;
import java.io.IOException;

public class ExportAction extends AbstractExportAction {
	
	private final ModelNode2[] nodes;
	
	public ExportAction(ModelNode2[] nodes) {
		super("Export Session…");
		this.nodes = nodes;
	}

	public ExportAction(ModelNode2 node) {
		this(new ModelNode2[] { node });
	}
	
	public void doExport(SessionFileExporter exporter, File file) throws IOException {
		NodeCollector collector;
		
		collector = new NodeCollector();
		collector.collect(nodes);
		
		exporter.exportToFile(collector, file);
	}

	protected String defaultFilename() {
		return "Untitled";
	}
	
}
