package com.solsavo.gui.transaction.viewers.amf;

import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.lib.treetable.TreeTableModel2;
import com.solsavo.gui.utils.TableUtils;

class AMFRPCBodyViewer$1 extends JTreeTable {

  final AMFRPCBodyViewer owner;


  AMFRPCBodyViewer$1(AMFRPCBodyViewer owner, TreeTableModel2 model) {
    super(model);
    this.owner = owner;
  }


  @Override
  public void doLayout() {
    // Columns are fitted to their content before each layout pass, so super lays out with the new
    // widths.
    TableUtils.autoSizeColumns(this);
    super.doLayout();
  }

}
