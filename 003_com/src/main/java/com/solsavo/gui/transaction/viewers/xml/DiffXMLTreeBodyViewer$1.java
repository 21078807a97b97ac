/*
 * Diff tree table that recomputes its column widths with TableUtils.autoSizeColumns each time
 * Swing lays it out.
 */
package com.solsavo.gui.transaction.viewers.xml;

import com.solsavo.gui.lib.treetable.TreeTableModel;
import com.solsavo.gui.transaction.diff.DiffJTreeTable;
import com.solsavo.gui.utils.TableUtils;

class DiffXMLTreeBodyViewer$1 extends DiffJTreeTable {
    final XmlTreeBodyViewer owner;


    DiffXMLTreeBodyViewer$1(XmlTreeBodyViewer owner, TreeTableModel model) {
        super(model);
        this.owner = owner;
    }

    @Override
    public void doLayout() {
        // Sizing runs first so that super.doLayout places the columns at their new widths.
        TableUtils.autoSizeColumns(this);
        super.doLayout();
    }
}
