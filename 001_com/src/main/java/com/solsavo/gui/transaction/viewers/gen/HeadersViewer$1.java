package com.solsavo.gui.transaction.viewers.gen;

import com.solsavo.gui.utils.TableUtils;

import javax.swing.table.TableModel;

import org.violetlib.vaquaclient.JTableWithMargins;

class HeadersViewer$1 extends JTableWithMargins {
    final /* synthetic */ HeadersViewer this$0;

    @Override
    public void doLayout() {
        // Columns are sized before super.doLayout so that the layout uses the new widths.
        TableUtils.autoSizeColumns(this);
        super.doLayout();
    }

    HeadersViewer$1(HeadersViewer this$0, TableModel model) {
        this.this$0 = this$0;
        super(model);
    }
}
