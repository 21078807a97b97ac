package com.solsavo.gui.transaction.viewers.gen;

import javax.swing.table.DefaultTableModel;

/**
 * Table model whose cells can never be edited.
 */
class FLVBodyViewer$1 extends DefaultTableModel {
    final /* synthetic */ FlvBodyViewer this$0;

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    FLVBodyViewer$1(FlvBodyViewer this$0) {
        this.this$0 = this$0;
        super();
    }
}
