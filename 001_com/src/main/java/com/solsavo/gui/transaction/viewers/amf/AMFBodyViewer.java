/*
 * Parses a transaction body as AMF and shows it as an expandable tree table inside a
 * ComponentViewer. createViewer hands off to renderTransaction, which calls parseAMF and picks a
 * root for the AmfTreeModel. It then passes the table to setupTable for expansion, mouse handling,
 * renderer and style. parseAMF and setupTable are static and protected so the diff subclass can
 * reuse them for its two tables.
 */
package com.solsavo.gui.transaction.viewers.amf;

import com.solsavo.gui.lib.tree.CharlesTreeCellRenderer;
import com.solsavo.gui.lib.tree.SingleChildExpander;
import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.transaction.editors2.ComponentViewer;
import com.solsavo.gui.transaction.viewers.lib.PropertyNode;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewerException;
import com.solsavo.gui.transaction.viewers.lib.ViewerContent;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.elnera.AmfMessage;
import com.elnera.AMFParser;
import com.elnera.NotAMFException;

import java.io.IOException;
import java.util.EnumSet;

import javax.swing.JTree;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Shows an AMF body as a tree table, either a full AmfMessage or a single object under an "AMF
 * Object" root.
 */
public class AMFBodyViewer extends AbstractAMFViewer {

  public AMFBodyViewer() {
    super(ComponentViewer.class);
  }


  @Override
  public final String getTitle() {
    return "AMF";
  }


  protected ComponentViewer renderTransaction(@NonNull TransactionRecord transaction, @NonNull TransactionSide side) throws TransactionViewerException {
    JTreeTable amfTable;

    Object object;
    // NotAMFException is caught before IOException so bad data gets a hint to check the Text view
    // instead of the parser's message, while other I/O failures keep their cause.
    try {
      object = parseAMF(transaction, side);
    } catch(NotAMFException ex) {
      throw new TransactionViewerException("The data is not valid AMF. Please check the Text view to see if it contains unexpected data.");
    } catch(IOException ex) {
      throw new TransactionViewerException("Failed to parse AMF: " + ex.getMessage(), ex);
    }

    // A null parse result, as when readBody returns no body, makes this method return null with no
    // viewer.
    if(object != null) {
      if(object instanceof AmfMessage) {
        AmfMessage amf = (AmfMessage)object;
        TransactionSide transactionSide = side;
        TransactionRecord transaction2 = transaction;

        AmfTreeModel model = new AmfTreeModel(amf);

        // Column widths are recomputed on every layout pass so they follow the tree as rows expand
        // and collapse.
        amfTable = new JTreeTable(model) {
          @Override
          public void doLayout() {
            TableUtils.autoSizeColumns(this);
            super.doLayout();
          }
        };
        setupTable(amfTable, model, transaction2);

        // expand the rows below the first three, from the bottom up
        JTree tree = amfTable.getTree();
        // Working from the last row upwards leaves the indexes of rows not yet visited unchanged,
        // because expanding a row only inserts rows below it.
        for(int i = tree.getRowCount() - 1; i >= 3; i--) {
          tree.expandRow(i);
          tree.expandRow(i + 3);
        }

        return new ComponentViewer(transaction2, transactionSide, amfTable);
      }

      // just a plain object
      Object object2 = object;
      TransactionSide transactionSide = side;
      TransactionRecord transaction2 = transaction;

      // A value that is not an AmfMessage is wrapped in a PropertyNode labelled AMF Object so the
      // tree still has a single named root.
      AmfTreeModel model = new AmfTreeModel(new PropertyNode("AMF Object", object2));
      amfTable = new JTreeTable(model) {
        @Override
        public void doLayout() {
          TableUtils.autoSizeColumns(this);
          super.doLayout();
        }
      };
      setupTable(amfTable, model, transaction2);
      return new ComponentViewer(transaction2, transactionSide, amfTable);
    }

    return null;
  }


  protected static Object parseAMF(TransactionRecord transaction, @NonNull TransactionSide side) throws IOException {
    Object object = null;

    byte[] data = readBody(transaction, side);
    if(data != null) {
      // fall back to parsing a single object, rethrowing the first failure
      AMFParser parser = new AMFParser();
      // The alternate parse runs only after a NotAMFException. If it also fails, the first
      // exception is rethrown so the caller sees why the main format was rejected, and any other
      // exception from parse propagates with no retry.
      try {
        object = parser.parse(data);
      } catch(NotAMFException e1) {
        try {
          object = parser.parseAlternate(data);
        } catch(NotAMFException e2) {
          throw e1;
        }
      }
    }

    return object;
  }


  protected static void setupTable(JTreeTable table, AmfTreeModel model, TransactionRecord transaction) {
    // The expander listener is added before row 2 is expanded, so that expansion also goes through
    // it.
    table.getTree().addTreeExpansionListener(new SingleChildExpander());
    table.getTree().expandRow(2);

    table.addMouseListener(new AMFTableMouseAdapter(model, transaction));
    table.getTree().setCellRenderer(new CharlesTreeCellRenderer());

    TableUtils.applyTableStyle(table, EnumSet.noneOf(TableUtils.TableOptions.class));
  }


  @Override
  protected ViewerContent createViewer(@NonNull TransactionRecord transaction, @NonNull TransactionSide side) throws TransactionViewerException {
    return renderTransaction(transaction, side);
  }

}
