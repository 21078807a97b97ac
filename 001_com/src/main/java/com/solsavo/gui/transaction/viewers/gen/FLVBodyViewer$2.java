package com.solsavo.gui.transaction.viewers.gen;

import com.solsavo.gui.lib.table.MemoryJTable;
import com.solsavo.gui.utils.TableUtils;

import javax.swing.table.TableModel;

class FLVBodyViewer$2 extends MemoryJTable {
    final /* synthetic */ FlvBodyViewer this$0;

    @Override
    protected void layoutColumns() {
        // Replaces the base layout without calling it, so columns are always sized to their
        // content.
        TableUtils.autoSizeColumns(this);
    }

    FLVBodyViewer$2(FlvBodyViewer this$0, TableModel model, String columnStatesKey) {
        this.this$0 = this$0;
        super(model, columnStatesKey);
    }
}
