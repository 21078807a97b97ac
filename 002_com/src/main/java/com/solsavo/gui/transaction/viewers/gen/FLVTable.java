/*
 * Table for an FLVBodyViewer that keeps column state under a given key and sizes its columns to
 * their contents when laid out.
 */
package com.solsavo.gui.transaction.viewers.gen;

import com.solsavo.gui.lib.table.MemoryJTable;
import com.solsavo.gui.utils.TableUtils;

import java.util.Objects;

import javax.swing.table.TableModel;

class FLVTable extends MemoryJTable {

  final FLVBodyViewer owner;

  FLVTable(FLVBodyViewer owner, TableModel model, String stateKey) {
    super(model, stateKey);
    this.owner = (FLVBodyViewer)Objects.requireNonNull(owner);
  }

  @Override
  protected void layoutColumns() {
    TableUtils.autoSizeColumns(this);
  }
}
