/*
 * Copies URLs like its parent, but first expands the selection with a NodeCollector. It then
 * formats the collector's connections rather than the selected nodes themselves.
 */
package com.solsavo.gui.transaction.actions;

import com.solsavo.model.ModelNode2;
import com.solsavo.model.NodeCollector;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;

public class CopyURLsAction extends CopyURLAction {
	
	/**
	 * Kept separate because the name-only super constructor leaves the parent's array unset.
	 */
	private final ModelNode2[] nodes;
	
	public CopyURLsAction(ModelNode2[] nodes) {
		super("Copy URLs");
		this.nodes = nodes;
	}

	public CopyURLsAction(ModelNode2 node) {
		this(new ModelNode2[] { node });
	}
	
	public void actionPerformed(ActionEvent e) {
		StringBuffer buffer;
		NodeCollector collector;
		
		buffer = new StringBuffer();
		collector = new NodeCollector();
		collector.collect(nodes);
		
		appendURLs(collector.getConnections().toArray(new ModelNode2[collector.getConnections().size()]), buffer);
		
		StringSelection ss = new StringSelection(buffer.toString());  
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, ss);  
	}
	
}
