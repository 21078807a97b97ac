/*
 * Margin-aware table for a HeadersViewer that sizes its columns to their contents before each
 * standard layout pass.
 */
package com.solsavo.gui.transaction.viewers.gen;

import com.solsavo.gui.utils.TableUtils;

import java.util.Objects;

import javax.swing.table.TableModel;

import org.violetlib.vaquaclient.JTableWithMargins;

class HeadersTable extends JTableWithMargins {
  final HeadersViewer owner;

  HeadersTable(HeadersViewer owner, TableModel model) {
    super(model);
    this.owner = (HeadersViewer)Objects.requireNonNull(owner);
  }

  @Override
  public void doLayout() {
    TableUtils.autoSizeColumns(this);
    super.doLayout();
  }
}
