/*
 * Fills a two-column Name/Value tree table with seven summary rows computed from an array of model
 * nodes. The constructor adds the columns, then createNodes attaches the rows to the root;
 * setTransactions stores the array and calls refresh, which recomputes every value and fires a
 * structure change.
 */
package com.solsavo.gui.transaction.general;

import com.solsavo.gui.lib.treetable.DefaultTreeTableNode;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.TransactionCollector;

import java.util.Date;

/**
 * Overview rows for a selection of nodes (a host, a path or several transactions): how many
 * requests they hold, when the first began and the last ended, and the bytes sent and received.
 * Subclasses add their own rows in createNodes before calling super.createNodes.
 */
public class SimpleTransactionDetails extends TransactionDetails {
  private DefaultTreeTableNode requestsNode;
  private DefaultTreeTableNode startNode;
  private DefaultTreeTableNode endNode;
  private DefaultTreeTableNode timespanNode;
  private DefaultTreeTableNode requestBytesNode;
  private DefaultTreeTableNode responseBytesNode;
  private DefaultTreeTableNode totalBytesNode;

  /**
   * The array last passed to setTransactions; it stays null until then, and refresh shows blank
   * rows for it.
   */
  private ModelNode2[] nodes;

  public SimpleTransactionDetails() {
    model.addColumn("Name");
    model.addColumn("Value", String.class);
    // Runs inside the constructor, so a subclass override executes before that subclass's own
    // field initialisers have run.
    createNodes();
  }

  protected void createNodes() {
    requestsNode = new DefaultTreeTableNode("Requests");
    startNode = new DefaultTreeTableNode("Start");
    endNode = new DefaultTreeTableNode("End");
    timespanNode = new DefaultTreeTableNode("Timespan");
    requestBytesNode = new DefaultTreeTableNode("Request Bytes");
    responseBytesNode = new DefaultTreeTableNode("Response Bytes");
    totalBytesNode = new DefaultTreeTableNode("Total Bytes");
    root.add(requestsNode);
    root.add(startNode);
    root.add(endNode);
    root.add(timespanNode);
    root.add(requestBytesNode);
    root.add(responseBytesNode);
    root.add(totalBytesNode);
  }

  @Override
  public void setTransactions(ModelNode2[] nodes) {
    this.nodes = nodes;
    refresh();
  }

  @Override
  public void refresh() {
    ModelNode2[] shown = this.nodes;
    // Null or empty input blanks every value rather than showing zeros or dashes.
    if (shown == null || shown.length == 0) {
      requestsNode.setValue("");
      startNode.setValue("");
      endNode.setValue("");
      timespanNode.setValue("");
      requestBytesNode.setValue("");
      responseBytesNode.setValue("");
      totalBytesNode.setValue("");
    } else {
      // The Requests row counts the collector's transactions rather than the number of selected
      // nodes.
      TransactionCollector collector = new TransactionCollector();
      collector.addAll(shown);
      Date start = null;
      Date end = null;
      long requestBytes = 0;
      long responseBytes = 0;
      for (ModelNode2 node : shown) {
        Date s = node.getStartTime();
        Date e = node.getEndTime();
        // Keeps the earliest start and the latest end over all nodes and skips nodes without a
        // time; nodes spanning 10:00 to 10:05 and 09:58 to 10:01 give 09:58 to 10:05, a timespan
        // of 7 minutes.
        if (s != null && (start == null || s.before(start))) {
          start = s;
        }
        if (e != null && (end == null || e.after(end))) {
          end = e;
        }
        requestBytes += node.getTotalRequestBytes();
        responseBytes += node.getTotalResponseBytes();
      }
      requestsNode.setValue(formatter.formatGrouped(collector.getTransactions().size()));
      startNode.setValue(start != null ? formatDate(start) : "-");
      endNode.setValue(end != null ? formatDate(end) : "-");
      // When no node has a start or none has an end, the timespan shows a dash.
      timespanNode.setValue(start != null && end != null ? formatter.formatDuration(end.getTime() - start.getTime()) : "-");
      requestBytesNode.setValue(formatter.formatBytesDetailed(requestBytes));
      responseBytesNode.setValue(formatter.formatBytesDetailed(responseBytes));
      totalBytesNode.setValue(formatter.formatBytesDetailed(requestBytes + responseBytes));
    }
    // Fired on both branches so the table redraws with the new values.
    model.fireStructureChanged();
  }
}
