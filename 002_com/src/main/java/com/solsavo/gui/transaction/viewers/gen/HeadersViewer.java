/*
 * Viewer that shows one side's header fields as a single name/value table without a column header.
 * The accepts method needs only non-null fields on that side. createView wraps the fields in a
 * HeadersViewer$HeaderTableModel and builds a HeadersTable with a double-click listener and a
 * name/value renderer for String cells. It applies table styling and allows only row selection.
 * The result is a HeadersTableView, so search hits can later be turned into cell selections.
 * getFindOffset only answers for hits whose flag is 1 or 4.
 */
package com.solsavo.gui.transaction.viewers.gen;

import com.solsavo.gui.find.SearchHit;
import com.solsavo.gui.lib.table.CellDoubleClickListener;
import com.solsavo.gui.lib.table.NameValueTableCellRenderer;
import com.solsavo.gui.transaction.viewers.lib.AbstractTransactionViewer;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewer2;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.gui.utils.TableUtils.TableOptions;
import com.solsavo.model.TransactionSide;
import com.solsavo.model.TransactionRecord;
import com.xk72.proxy.Fields;

import java.util.EnumSet;

import javax.swing.JTable;

import org.eclipse.jdt.annotation.NonNull;

public class HeadersViewer extends AbstractTransactionViewer {

  public HeadersViewer() {
    super(HeadersTableView.class);
  }

  @Override
  public final String getTitle() {
    return "Headers";
  }

  @Override
  public final boolean accepts(@NonNull TransactionRecord x, @NonNull TransactionSide side) {
    return (x.getFields(side) != null);
  }

  @Override
  public final Integer getFindOffset(@NonNull SearchHit sf) {
    // Other flag values return null.
    if (sf.getFlags() == 1 || sf.getFlags() == 4)
      return Integer.valueOf(0);
    return null;
  }

  @Override
  public final int getPriority() {
    return 80;
  }

  @Override
  protected final TransactionViewer2 createView(@NonNull TransactionRecord x, @NonNull TransactionSide side) {
    Fields fields;
    // Fields can be absent even after accepts returned true; the method then returns null rather
    // than a view.
    if ((fields = x.getFields(side)) != null) {
      JTable table;
      (table = new HeadersTable(this, new HeadersViewer$HeaderTableModel(fields))).addMouseListener(new CellDoubleClickListener(1, 0));
      // Every column is declared String, so this renderer draws every cell.
      table.setDefaultRenderer(String.class, new NameValueTableCellRenderer());
      TableUtils.applyTableStyle(table, EnumSet.of(TableUtils.TableOptions.NoStripes, TableUtils.TableOptions.CustomFont, TableUtils.TableOptions.ContentTextSize));
      table.setShowGrid(false);
      // With no column header only the name/value rows are shown.
      table.setTableHeader(null);
      // Selection works on whole rows, which is what selectMatch's changeSelection calls act on.
      table.setColumnSelectionAllowed(false);
      table.setRowSelectionAllowed(true);
      return new HeadersTableView(x, side, table);
    }
    return null;
  }
}
