package com.solsavo.gui.transaction.viewers.gen;

import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.lib.treetable.TreeTableModel2;
import com.solsavo.gui.utils.TableUtils;

/**
 * Tree table that sizes its columns to their content on every layout pass.
 */
class AuthenticationViewer$1 extends JTreeTable {
    final /* synthetic */ AuthenticationViewer this$0;

    @Override
    public void doLayout() {
        // Column sizing runs before super.doLayout so that the layout uses the new widths.
        TableUtils.autoSizeColumns(this);
        super.doLayout();
    }

    AuthenticationViewer$1(AuthenticationViewer this$0, TreeTableModel2 model) {
        this.this$0 = this$0;
        super(model);
    }
}
