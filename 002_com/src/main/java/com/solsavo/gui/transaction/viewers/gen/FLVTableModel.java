/*
 * Table model for an FLVBodyViewer in which isCellEditable returns false for every cell, so the
 * table is read-only.
 */
package com.solsavo.gui.transaction.viewers.gen;

import java.util.Objects;

import javax.swing.table.DefaultTableModel;

class FLVTableModel extends DefaultTableModel {
  final FLVBodyViewer owner;

  FLVTableModel(FLVBodyViewer owner) {
    this.owner = (FLVBodyViewer)Objects.requireNonNull(owner);
  }

  @Override
  public boolean isCellEditable(int row, int column) {
    return false;
  }
}
