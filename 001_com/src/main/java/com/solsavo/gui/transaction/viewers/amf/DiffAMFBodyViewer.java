/*
 * Compares the AMF body of a transaction with that of the transaction stored in its
 * Transaction.Diff attribute and shows the two as diff tree tables side by side. renderTransaction
 * parses both bodies with parseAMF, builds matching AmfTreeModel roots and runs
 * DiffTreeTableModel.diff. Each table is set up with the inherited setupTable before a diff
 * renderer is swapped in. The two scroll panes and tree expansions are linked so both halves move
 * together.
 */
package com.solsavo.gui.transaction.viewers.amf;

import com.solsavo.gui.transaction.diff.DiffCharlesTreeCellRenderer;
import com.solsavo.gui.transaction.diff.DiffJTreeTable;
import com.solsavo.gui.transaction.diff.DiffLineComparator;
import com.solsavo.gui.transaction.diff.DiffTreeTableModel;
import com.solsavo.gui.transaction.editors2.ComponentViewer;
import com.solsavo.gui.transaction.viewers.lib.PropertyNode;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewerException;
import com.solsavo.gui.transaction.viewers.lib.ViewerContent;
import com.solsavo.gui.utils.ScrollPaneSynchronizer;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.gui.utils.TreeExpansions;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.elnera.AmfMessage;

import java.io.IOException;

import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import org.eclipse.jdt.annotation.NonNull;

public class DiffAMFBodyViewer extends AMFBodyViewer {


  @Override
  public final boolean canView(@NonNull TransactionRecord transaction, @NonNull TransactionSide side) {
    TransactionRecord diff = (TransactionRecord)transaction.getAttribute("Transaction.Diff");
    if(diff != null) {
      // Both the transaction and its diff partner must pass the AMF content type check for the
      // same side.
      if(super.canView(diff, side) && super.canView(transaction, side)) {
        return true;
      }
    }

    return false;
  }


  @Override
  protected final ComponentViewer renderTransaction(@NonNull TransactionRecord transaction, @NonNull TransactionSide side) throws TransactionViewerException {
    try {
      // This relies on the Transaction.Diff attribute that canView requires.
      TransactionRecord diff = (TransactionRecord)transaction.getAttribute("Transaction.Diff");
  
      Object a, b;
      // If the first body is null the second is not parsed, and either one being null yields no
      // viewer.
      if((a = parseAMF(transaction, side)) == null || (b = parseAMF(diff, side)) == null) {
        return null;
      }
      
      AmfTreeModel model1, model2;
      
      // A full AmfMessage cannot be compared with a bare object, so only matching kinds go on, and
      // two bare objects both get the AMF Object root so both trees share the same root label.
      if(a instanceof AmfMessage && b instanceof AmfMessage) {
        model1 = new AmfTreeModel(a);
        model2 = new AmfTreeModel(b);
      } else if(a instanceof AmfMessage || b instanceof AmfMessage) {
        throw new TransactionViewerException("Incompatible AMF streams for compare.");
      } else {
        model1 = new AmfTreeModel(new PropertyNode("AMF Object", a));
        model2 = new AmfTreeModel(new PropertyNode("AMF Object", b));
      }
  
      // Index 0 is shown with this transaction and index 1 with the diff transaction, in the same
      // order as model1 and model2 are passed.
      DiffTreeTableModel[] diffmodel = DiffTreeTableModel.diff(model1, model2, new DiffLineComparator());
      
      DiffJTreeTable tree1 = new DiffJTreeTable(diffmodel[0]) {
        @Override
        public void doLayout() {
          TableUtils.autoSizeColumns(this);
          super.doLayout();
        }
      };
      DiffJTreeTable tree2 = new DiffJTreeTable(diffmodel[1]) {
        @Override
        public void doLayout() {
          TableUtils.autoSizeColumns(this);
          super.doLayout();
        }
      };
      setupTable(tree1, model1, transaction);
      // The diff renderer is set after setupTable because setupTable installs its own renderer,
      // which this call replaces.
      tree1.getTree().setCellRenderer(new DiffCharlesTreeCellRenderer());
      tree1.prepareStyle();
  
      // The right table gets the diff transaction, so its popup menu acts on that transaction.
      setupTable(tree2, model2, diff);
      tree2.getTree().setCellRenderer(new DiffCharlesTreeCellRenderer());
      tree2.prepareStyle();
  
      JScrollPane sp1 = new JScrollPane(tree1);
      JScrollPane sp2 = new JScrollPane(tree2);
      ScrollPaneSynchronizer.synchronize(sp1, sp2);
      TreeExpansions.syncExpansion(tree1.getTree(), tree2.getTree(), false);
      
      JSplitPane jsp = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
      // Each side gets half of any extra width.
      jsp.setResizeWeight(0.5);
      jsp.setLeftComponent(sp1);
      jsp.setRightComponent(sp2);
  
      return new ComponentViewer(transaction, side, jsp);
    } catch(IOException ex) {
      throw new TransactionViewerException(ex);
    }
  }


  @Override
  protected final ViewerContent createViewer(@NonNull TransactionRecord transaction, @NonNull TransactionSide side) throws TransactionViewerException {
    return renderTransaction(transaction, side);
  }

}
