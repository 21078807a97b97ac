/*
 * A table whose columns are auto-sized on layout and whose cell renderers are each wrapped in a
 * highlight wrapper. It also treats a point as inside the table when its parent accepts that
 * point.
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

/**
 * A table that has the navigator.
 */
public class NavigatorTable extends MemoryJTable {

  /**
   * Keyed weakly by the renderer, so each renderer gets one cached wrapper that can be dropped
   * once nothing else holds the renderer.
   */
  private WeakHashMap<TableCellRenderer, HighlightTableCellRendererWrapper> wrapped = new WeakHashMap<>();

  /**
   * Gives access to the underlying navigator.
   */
  final AbstractNavigatorTable navigator;

  NavigatorTable(AbstractNavigatorTable navigator, TableModel tablemodel, RowSorter<? extends TableModel> sorter, String name) {
    super(tablemodel, sorter, name);
    Objects.requireNonNull(navigator);
    this.navigator = navigator;
  }

  @Override
  protected void layoutColumns() {
    TableUtils.autoSizeColumns(this);
  }

  @Override
  public boolean contains(int x, int y) {
    boolean contains;
    // A point outside the table's own bounds still counts as contained when the parent's contains
    // accepts the same x and y.
    if ((contains = super.contains(x, y))) {} else if (getParent() != null && getParent().contains(x, y)) {
      contains = true;

    }

    return contains;
  }

  @Override
  public TableCellRenderer getCellRenderer(int i, int j) {
    TableCellRenderer tablecellrenderer = super.getCellRenderer(i, j);
    // Returns the same wrapper on every call for a given renderer instead of building a new one
    // per cell.
    return wrapped.computeIfAbsent(tablecellrenderer, HighlightTableCellRendererWrapper::new);
  }

}
