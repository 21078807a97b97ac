/*
 * Puts the URLs of the given transaction and path nodes on the system clipboard, one per line. The
 * shared step is appendURLs, which reads each node's URL according to its type. The protected
 * name-only constructor lets a subclass supply a different node list and still reuse that step.
 */
package com.solsavo.gui.transaction.actions;

import com.solsavo.model.ModelNode2;
import com.solsavo.model.PathNode;
import com.solsavo.model.TransactionRecord;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.AbstractAction;

public class CopyURLAction extends AbstractAction {
	
	/**
	 * Stays null when the name-only constructor is used.
	 */
	private ModelNode2[] nodes;
	
	public CopyURLAction(ModelNode2[] nodes) {
		super("Copy URL");
		this.nodes = nodes;
	}

	public CopyURLAction(ModelNode2 node) {
		this(new ModelNode2[] { node });
	}

	protected CopyURLAction(String name) {
		super(name);
	}
	
	public void actionPerformed(ActionEvent e) {
		StringBuffer buffer;
		
		buffer = new StringBuffer();
		appendURLs(nodes, buffer);
		
		StringSelection ss = new StringSelection(buffer.toString());  
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, ss);  
	}
	
	/**
	 * Skips any node that is neither type, has a malformed URL or has a null URL. A newline goes
	 * in only once the buffer holds text, so URLs a and b give "a\nb" with no trailing newline.
	 */
	protected void appendURLs(ModelNode2[] nodes, StringBuffer buffer) {
		for (ModelNode2 node : nodes) {
			URL url;
			try {
				if (node instanceof TransactionRecord) {
					url = ((TransactionRecord) node).getUrl();
				} else if (node instanceof PathNode) {
					url = ((PathNode) node).getUrl();
				} else {
					url = null;
				}
			} catch (MalformedURLException ex) {
				url = null;
			}
			if (url != null) {
				if (buffer.length() > 0) {
					buffer.append('\n');
				}
				buffer.append(url);
			}
		}
	}
	
}
