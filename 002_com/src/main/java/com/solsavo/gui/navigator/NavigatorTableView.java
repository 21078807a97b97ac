/*
 * Table view owned by a NavigatorJTable. It sizes columns to their content and wraps every cell
 * renderer for change highlighting.
 */
package com.solsavo.gui.navigator;

import com.solsavo.gui.lib.table.MemoryJTable;
import com.solsavo.gui.session.tables.HighlightTableCellRendererWrapper;
import com.solsavo.gui.utils.TableUtils;

import java.util.Objects;
import java.util.WeakHashMap;

import javax.swing.RowSorter;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class NavigatorTableView extends MemoryJTable {
  
  /**
   * WeakHashMap keys let an entry disappear once its renderer is no longer referenced elsewhere.
   */
  private WeakHashMap<TableCellRenderer, HighlightTableCellRendererWrapper> wrapped = new WeakHashMap<TableCellRenderer, HighlightTableCellRendererWrapper>();

  final NavigatorJTable navigator;
 
  NavigatorTableView(NavigatorJTable table, TableModel model, RowSorter sorter, String persistenceKey) {
    super(model, sorter, persistenceKey);
    // Fails immediately on a null owner.
    this.navigator = Objects.requireNonNull(table);
  }
  
  @Override
  protected void layoutColumns() {
    TableUtils.autoSizeColumns(this);
  }
    
  @Override
  public boolean contains(int x, int y) {
    // points inside the parent component count as inside the table too
    if(super.contains(x, y)) {
      return true;
    }
    if(getParent() != null && getParent().contains(x, y)) {
      return true;
    }
    return false;
  }
  
  @Override
  public TableCellRenderer getCellRenderer(final int row, final int column) {
    TableCellRenderer renderer = super.getCellRenderer(row, column);
    // Each distinct renderer is wrapped only once, so repeated cells reuse the same wrapper
    // instead of allocating one per call.
    return wrapped.computeIfAbsent(renderer, HighlightTableCellRendererWrapper::new);
  }
  
}
