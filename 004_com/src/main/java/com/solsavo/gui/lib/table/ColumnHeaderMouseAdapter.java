/*
 * Tracks column resizing on a MemoryJTable and builds a context menu on the platform's popup
 * trigger. While a button is held, table.resizingColumns stays true. The menu has a clear-sort
 * item when a sorter exists and the table is sorted. It has add and delete custom-column items
 * when the model is an ExtensibleSessionSequenceTableModel, and a reset item when
 * columnStates.OPvq() returns true. Then comes one check box per known column, which shows or
 * hides that column through ColumnVisibilityListener.
 */
package com.solsavo.gui.lib.table;

import com.solsavo.Strings_;
import com.solsavo.gui.session.tables.ExtensibleSessionSequenceTableModel;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.RowSorter;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

class ColumnHeaderMouseAdapter extends MouseAdapter {
    private RowSorter sorter;
    final MemoryJTable table;

    ColumnHeaderMouseAdapter(MemoryJTable table, RowSorter sorter) {
        this.sorter = sorter;
        Objects.requireNonNull(this.table = table);
    }

    @Override
    public void mousePressed(MouseEvent event) {
        // ColumnWidthListener records width changes only while this flag is true, that is, between
        // press and release.
        this.table.resizingColumns = true;
        // The popup trigger is checked on both press and release because platforms differ on which
        // of the two carries it.
        if (event.isPopupTrigger()) {
            this.showMenu(event);
            event.consume();
        }
    }

    @Override
    public void mouseReleased(MouseEvent event) {
        this.table.resizingColumns = false;
        if (event.isPopupTrigger()) {
            this.showMenu(event);
            event.consume();
        }
    }

    private void showMenu(MouseEvent event) {
        JPopupMenu menu = new JPopupMenu();
        if (this.sorter != null && this.table.sorted) {
            menu.add(new MemoryJTable$4$1(this, com.solsavo.kDMS.WgsK.VJmN(Strings_.LABEL_CLEARSORT), this.sorter));
            menu.addSeparator();
        }

        TableModel model = this.table.getModel();
        if (model instanceof ExtensibleSessionSequenceTableModel) {
            ExtensibleSessionSequenceTableModel sequenceModel = (ExtensibleSessionSequenceTableModel)model;
            // A click outside any column gives -1 from columnAtPoint, which stays -1 after
            // conversion and so never offers deletion.
            int clickedColumnIndex = this.table.convertColumnIndexToModel(this.table.columnAtPoint(event.getPoint()));
            menu.add(new MemoryJTable$4$2(this, com.solsavo.kDMS.WgsK.VJmN(Strings_.LABEL_NEWCUSTOMHEADERCOLUMN), sequenceModel));
            // Model indexes at or past the base count are custom columns; example: base count 5
            // and clicked model column 6 adds the delete item, column 2 does not.
            if (clickedColumnIndex >= sequenceModel.getBaseColumnCount()) {
                menu.add(new MemoryJTable$4$3(this, com.solsavo.kDMS.WgsK.VJmN(Strings_.LABEL_DELETECUSTOMCOLUMN), sequenceModel, clickedColumnIndex));
            }

            menu.addSeparator();
        }

        if (this.table.columnStates != null && this.table.columnStates.OPvq()) {
            menu.add(new MemoryJTable$4$4(this, com.solsavo.kDMS.WgsK.VJmN(Strings_.LABEL_RESETCOLUMNS)));
            menu.addSeparator();
        }

        TableColumnModel columnModel = this.table.getColumnModel();
        // Entries may be null and are skipped below; the array index is used as the model index
        // when testing visibility.
        TableColumn[] allColumns = this.table.columns.VJmN();

        for(int index = 0; index < allColumns.length; ++index) {
            if (allColumns[index] != null) {
                TableColumn column = allColumns[index];
                // Prefers the model's full column name; otherwise the header value is cast to
                // String, so a non-String header value would fail here.
                String columnName = (String)(
                        model instanceof ColumnNamedTableModel ?
                        ((ColumnNamedTableModel) model).getColumnFullName(column.getModelIndex()) :
                        column.getHeaderValue()
                );
                // Checked when the column currently has a view position, i.e. is visible.
                JCheckBoxMenuItem columnItem = new JCheckBoxMenuItem(columnName, this.table.convertColumnIndexToView(index) >= 0);
                columnItem.addItemListener(new ColumnVisibilityListener(this, columnModel, column));
                menu.add(columnItem);
            }
        }

        menu.show((Component)event.getSource(), event.getX(), event.getY());
    }
}
