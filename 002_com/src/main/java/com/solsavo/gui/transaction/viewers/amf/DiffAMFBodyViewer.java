/*
 * Shows a side-by-side comparison of one side's AMF body for a transaction and for the record
 * stored in its "Transaction.Diff" attribute. The accepts method requires that attribute, and both
 * records must pass the parent check. buildDiffView reads both bodies and turns each into a tree
 * model. It runs TreeDiffer over the pair and gives each result to its own diff tree table. The
 * two tables sit in a horizontal split pane whose scroll panes and trees are linked. createView
 * only delegates to buildDiffView.
 */
package com.solsavo.gui.transaction.viewers.amf;

import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.transaction.diff.DiffOptions;
import com.solsavo.gui.transaction.diff.DiffCharlesTreeCellRenderer;
import com.solsavo.gui.transaction.diff.DiffJTreeTable;
import com.solsavo.gui.transaction.diff.TreeDiffer;
import com.solsavo.gui.transaction.view.BaseEditorState;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewer2;
import com.solsavo.gui.transaction.viewers.lib.NamedValue;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewerException;
import com.solsavo.gui.utils.ScrollPaneSync;
import com.solsavo.gui.utils.TreeExpander;
import com.solsavo.model.TransactionSide;
import com.solsavo.model.TransactionRecord;
import com.elnera.AmfMessage;

import java.io.IOException;

import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import org.eclipse.jdt.annotation.NonNull;

public class DiffAMFBodyViewer extends AbstractAMFViewer {

  @Override
  public final boolean accepts(@NonNull TransactionRecord x, @NonNull TransactionSide side) {
    TransactionRecord diff;
    // A missing diff partner returns false at once; otherwise both the record and its partner must
    // be accepted for the same side.
    if ((diff = (TransactionRecord)x.getAttribute("Transaction.Diff")) != null)
      if (super.accepts(diff, side) && super.accepts(x, side))
        return true;
    return false;
  }

  @Override
  protected final BaseEditorState buildDiffView(@NonNull TransactionRecord x, @NonNull TransactionSide side) throws TransactionViewerException {
    try {
      TransactionRecord diff = (TransactionRecord)x.getAttribute("Transaction.Diff");
      Object leftBody;
      Object rightBody;
      // The right body is read only when the left one is non-null; if either is null the method
      // falls through and returns null instead of a view.
      if ((leftBody = readBody(x, side)) != null && (rightBody = readBody(diff, side)) != null) {
        AMFViewerTreeModel leftModel;
        AMFViewerTreeModel rightModel;
        // Two AmfMessage bodies are modelled directly, and two plain values are each wrapped in a
        // NamedValue root; one of each kind cannot be compared and throws.
        if (leftBody instanceof AmfMessage && rightBody instanceof AmfMessage) {
          leftModel = new AMFViewerTreeModel(leftBody);
          rightModel = new AMFViewerTreeModel(rightBody);
        }
        else {
          if (leftBody instanceof AmfMessage || rightBody instanceof AmfMessage)
            throw new TransactionViewerException("Incompatible AMF streams for compare.");
          leftModel = new AMFViewerTreeModel(new NamedValue("AMF Object", leftBody));
          rightModel = new AMFViewerTreeModel(new NamedValue("AMF Object", rightBody));
        }
        // diffs[0] carries the left-side result and diffs[1] the right, matching the argument
        // order.
        TreeDiffer[] diffs = TreeDiffer.compare(leftModel, rightModel, new DiffOptions());
        LeftDiffTable leftTable = new LeftDiffTable(this, diffs[0]);
        RightDiffTable rightTable = new RightDiffTable(this, diffs[1]);
        configureTreeTable(leftTable, leftModel, x);
        ((JTreeTable)leftTable).getTree().setCellRenderer(new DiffCharlesTreeCellRenderer());
        ((DiffJTreeTable)leftTable).prepareStyle();
        // The right table is configured against the diff record, not the one being viewed.
        configureTreeTable(rightTable, rightModel, diff);
        ((JTreeTable)rightTable).getTree().setCellRenderer(new DiffCharlesTreeCellRenderer());
        ((DiffJTreeTable)rightTable).prepareStyle();
        JScrollPane leftPane = new JScrollPane(leftTable);
        JScrollPane rightPane = new JScrollPane(rightTable);
        // Linking the panes and trees keeps matching rows of the two sides in view together.
        ScrollPaneSync.linkScrollPanes(leftPane, rightPane);
        TreeExpander.linkTrees(((JTreeTable)leftTable).getTree(), ((JTreeTable)rightTable).getTree(), false);
        JSplitPane splitPane;
        (splitPane = new JSplitPane(1)).setResizeWeight(0.5D);
        splitPane.setLeftComponent(leftPane);
        splitPane.setRightComponent(rightPane);
        return new BaseEditorState(x, side, splitPane);
      }
      return null;
    }
    catch (IOException e) {
      // Read failures from either body surface as a TransactionViewerException.
      throw new TransactionViewerException(e);
    }
  }

  @Override
  protected final TransactionViewer2 createView(@NonNull TransactionRecord x, @NonNull TransactionSide side) throws TransactionViewerException {
    return buildDiffView(x, side);
  }
}
