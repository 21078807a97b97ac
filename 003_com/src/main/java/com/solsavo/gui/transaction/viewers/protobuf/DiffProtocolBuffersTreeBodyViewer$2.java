/*
 * Diff tree table that sizes its columns through TableUtils before every layout pass.
 */
package com.solsavo.gui.transaction.viewers.protobuf;

import com.solsavo.gui.lib.treetable.TreeTableModel;
import com.solsavo.gui.transaction.diff.DiffJTreeTable;
import com.solsavo.gui.utils.TableUtils;

class DiffProtocolBuffersTreeBodyViewer$2 extends DiffJTreeTable {
    final ProtobufDiffViewer this$0;

    DiffProtocolBuffersTreeBodyViewer$2(ProtobufDiffViewer this$0, TreeTableModel treeModel) {
        super(treeModel);
        this.this$0 = this$0;
    }

    @Override
    public void doLayout() {
        // Sizing first lets the base layout use the new widths in the same pass.
        TableUtils.autoSizeColumns(this);
        super.doLayout();
    }
}
