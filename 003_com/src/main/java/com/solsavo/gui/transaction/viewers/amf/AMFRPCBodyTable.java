/*
 * A tree table that keeps a reference to its AMF viewer and refits its column widths to their
 * content before each layout pass.
 */
package com.solsavo.gui.transaction.viewers.amf;

import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.lib.treetable.TreeTableModel;
import com.solsavo.gui.utils.TableUtils;

class AMFRPCBodyTable extends JTreeTable
{
    final AmfViewer2 viewer;
    
    AMFRPCBodyTable(AmfViewer2 viewer, TreeTableModel treeTableModel)
    {
        super(treeTableModel);
        this.viewer = viewer;
    }
    
    @Override
    public void doLayout()
    {
        TableUtils.autoSizeColumns(this);
        super.doLayout();
    }
}
