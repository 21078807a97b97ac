package com.solsavo.gui.transaction.viewers.gen;

import com.solsavo.gui.lib.table.MemoryJTable;
import com.solsavo.gui.utils.TableUtils;

import javax.swing.RowSorter;
import javax.swing.table.TableModel;

/**
 * Table whose column layout is always sized to content. MemoryJTable's own layoutColumns is not
 * called.
 */
class CookieViewer$1 extends MemoryJTable {
    final /* synthetic */ CookieViewer this$0;

    @Override
    protected void layoutColumns() {
        TableUtils.autoSizeColumns(this);
    }

    CookieViewer$1(CookieViewer this$0, TableModel model, RowSorter sorter, String columnStatesKey) {
        this.this$0 = this$0;
        super(model, sorter, columnStatesKey);
    }
}
