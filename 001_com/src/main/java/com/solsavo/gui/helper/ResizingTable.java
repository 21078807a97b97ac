/*
 * Provides the table type used by BaseTableHelper. It sizes its columns to their content once, on
 * its first layout, and gives its header a transparent background and a left-aligned header
 * renderer. It extends JTableWithMargins and keeps a reference to the helper that created it.
 */
package com.solsavo.gui.helper;

import com.solsavo.gui.lib.table.CharlesDefaultTableHeaderCellRenderer;
import com.solsavo.gui.utils.TableUtils;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

import org.violetlib.vaquaclient.JTableWithMargins;

public class ResizingTable extends JTableWithMargins {

    /**
     * Set on the first doLayout call so that columns are auto-sized only once, and later manual
     * column resizes are kept.
     */
    private boolean resizedToFit;
    final BaseTableHelper<?> owner;

    ResizingTable(BaseTableHelper<?> owner, TableModel model) {
        super(model);
        this.owner = owner;
    }

    @Override
    public void doLayout() {
        if (!resizedToFit) {
            resizedToFit = true;
            TableUtils.autoSizeColumns(this);
        }
        super.doLayout();
    }

    @Override
    protected JTableHeader createDefaultTableHeader() {
        JTableHeader header;

        header = super.createDefaultTableHeader();

        // Makes the header non-opaque and uses the left-aligned header renderer for every column.
        header.setOpaque(false);
        header.setDefaultRenderer(CharlesDefaultTableHeaderCellRenderer.LEFT);

        return header;
    }
}
