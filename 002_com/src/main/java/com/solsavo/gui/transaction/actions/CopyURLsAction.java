/*
 * Copies the URLs of every transaction gathered from the given nodes, not just the nodes
 * themselves, reusing the parent's newline-joined formatting.
 */
package com.solsavo.gui.transaction.actions;

import com.solsavo.model.ModelNode2;
import com.solsavo.model.TransactionCollector;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;

public class CopyURLsAction
  extends CopyURLAction
{
  private final ModelNode2[] nodes;
  
  public CopyURLsAction(ModelNode2[] nodes)
  {
    super("Copy URLs");
    this.nodes = nodes;
  }
  
  public CopyURLsAction(ModelNode2 node)
  {
    this(new ModelNode2[] { node });
  }
  
  @Override
  public void actionPerformed(ActionEvent e)
  {
    StringBuffer sb = new StringBuffer();
    // A fresh collector is made on each run, so it reflects the nodes' contents at the moment of
    // the click.
    TransactionCollector tc = new TransactionCollector();
    tc.collectAll(this.nodes);
    // The gathered transactions are turned into an array so that appendURLs applies the same type
    // checks and skipping rules as a direct copy.
    appendURLs(tc.getTransactions().toArray(new ModelNode2[tc.getTransactions().size()]), sb);
    StringSelection sel = new StringSelection(sb.toString());
    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(sel, sel);
  }
}
