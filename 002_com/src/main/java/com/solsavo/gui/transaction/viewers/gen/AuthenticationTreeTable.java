/*
 * Tree table for an AuthenticationViewer that sizes its columns to their contents on every layout
 * pass.
 */
package com.solsavo.gui.transaction.viewers.gen;

import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.lib.treetable.TreeTableModel;
import com.solsavo.gui.utils.TableUtils;

import java.util.Objects;

class AuthenticationTreeTable extends JTreeTable {

  final AuthenticationViewer owner;

  AuthenticationTreeTable(AuthenticationViewer owner, TreeTableModel treeTableModel) {
    super(treeTableModel);
    this.owner = (AuthenticationViewer)Objects.requireNonNull(owner);
  }

  @Override
  public void doLayout() {
    // Autosizing runs before the standard layout so that layout uses the new widths.
    TableUtils.autoSizeColumns(this);
    super.doLayout();
  }
}
