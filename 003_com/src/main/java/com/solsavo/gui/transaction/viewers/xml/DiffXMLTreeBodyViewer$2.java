/*
 * Diff tree table that refits its columns with TableUtils.autoSizeColumns on every layout pass.
 */
package com.solsavo.gui.transaction.viewers.xml;

import com.solsavo.gui.lib.treetable.TreeTableModel;
import com.solsavo.gui.transaction.diff.DiffJTreeTable;
import com.solsavo.gui.utils.TableUtils;

class DiffXMLTreeBodyViewer$2 extends DiffJTreeTable {
    final XmlTreeBodyViewer owner;


    DiffXMLTreeBodyViewer$2(XmlTreeBodyViewer owner, TreeTableModel model) {
        super(model);
        this.owner = owner;
    }

    @Override
    public void doLayout() {
        // Widths are set before super.doLayout so that the layout uses them.
        TableUtils.autoSizeColumns(this);
        super.doLayout();
    }
}
