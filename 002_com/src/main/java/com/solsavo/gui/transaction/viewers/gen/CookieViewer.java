/*
 * Shows the cookies of one side of a transaction as a two-column name/value table. The accepts
 * method requires that side to have fields with a "Cookie" entry. createView parses those fields
 * into Cookie objects and wraps them in the model returned by createTableModel. It then builds a
 * CookieTable with a row sorter over that model and a fixed column-states key. configureTable runs
 * on the table, and the finished table is wrapped in a BaseEditorState.
 */
package com.solsavo.gui.transaction.viewers.gen;

import com.solsavo.gui.lib.table.CellDoubleClickListener;
import com.solsavo.gui.transaction.view.BaseEditorState;
import com.solsavo.gui.transaction.viewers.lib.AbstractTransactionViewer;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewer2;
import com.solsavo.model.TransactionSide;
import com.solsavo.model.TransactionRecord;
import com.xk72.proxy.Fields;
import com.xk72.proxy.lib.cookies.Cookie;

import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableRowSorter;

import org.eclipse.jdt.annotation.NonNull;

public class CookieViewer extends AbstractTransactionViewer {

  public CookieViewer() {
    super(BaseEditorState.class);
  }

  @Override
  public final String getTitle() {
    return "Cookies";
  }

  @Override
  public final int getPriority() {
    return 70;
  }

  @Override
  public final boolean accepts(@NonNull TransactionRecord x, @NonNull TransactionSide side) {
    Fields fields;
    // Null fields and fields without a "Cookie" entry both return false.
    if ((fields = x.getFields(side)) != null)
      if (fields.get("Cookie") != null)
        return true;
    return false;
  }

  /**
   * Subclasses can override this factory to supply a different model for the parsed cookies.
   */
  protected CookieViewer$CookieTableModel createTableModel(List<Cookie> cookies) {
    return new CookieViewer$CookieTableModel(cookies);
  }

  @Override
  protected final TransactionViewer2 createView(@NonNull TransactionRecord x, @NonNull TransactionSide side) {
    CookieViewer$CookieTableModel cookieTableModel = createTableModel(Cookie.parseCookies(x.getFields(side)));
    // The sorter is built on the same model the table shows, so sorting reorders the parsed cookie
    // rows.
    TableRowSorter sorter = new TableRowSorter(cookieTableModel);
    JTable table = new CookieTable(this, cookieTableModel, sorter, "CookieViewer.TABLE_COLUMN_STATES");
    configureTable(table);
    table.addMouseListener(new CellDoubleClickListener(1, 0));
    return new BaseEditorState(x, side, table);
  }
}
