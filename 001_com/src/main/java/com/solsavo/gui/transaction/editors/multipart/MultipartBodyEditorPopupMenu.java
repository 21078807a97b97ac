/*
 * Context menu for the multipart editor's tree table. prepare adds "add text part" and "add file
 * part" every time the menu is shown. When rows are selected it also adds delete, move up and move
 * down. The selected rows and the model are captured when the menu opens. Each action calls a
 * MultipartBodyTreeModel method that changes the parser and fires the matching tree event.
 */
package com.solsavo.gui.transaction.editors.multipart;

import com.solsavo.Strings_;
import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.transaction.popups.TransactionViewerPopupMenu;
import com.solsavo.i18n.BundleUtils;
import com.solsavo.lib.multipart.MultipartPart;
import com.solsavo.model.TransactionRecord;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Arrays;

import javax.swing.AbstractAction;

import org.eclipse.jdt.annotation.NonNull;

public class MultipartBodyEditorPopupMenu extends TransactionViewerPopupMenu {

    /**
     * The table supplies both the tree model and the selected rows when the menu is prepared.
     */
    final JTreeTable table;

    public MultipartBodyEditorPopupMenu(final @NonNull TransactionRecord transaction, final JTreeTable table) {
        super(transaction);
        this.table = table;
    }

    @Override
    protected void prepare(final Component component, final int x, final int y) {
        // Assumes the tree's model is the editable MultipartBodyTreeModel; any other model fails
        // this cast.
        final MultipartBodyTreeModel model = (MultipartBodyTreeModel) table.getTree().getModel();
        final int[] selectedRows = table.getSelectedRows();

        add(new AbstractAction(BundleUtils.getString(Strings_.LABEL_ADDTEXTPART)) {

            @Override
            public void actionPerformed(final ActionEvent e) {
                model.addTextPart();
            }
        });
        add(new AbstractAction(BundleUtils.getString(Strings_.LABEL_ADDFILEPART)) {

            @Override
            public void actionPerformed(final ActionEvent e) {
                model.addFilePart();
            }
        });


        if (selectedRows != null && selectedRows.length > 0) {
            add(new AbstractAction(BundleUtils.getString(Strings_.LABEL_DELETEPART)) {

                @Override
                public void actionPerformed(final ActionEvent e) {
                    // All parts are read before any is removed, because each removal shifts the
                    // rows below it.
                    final Object[] values = new Object[selectedRows.length];
                    for (int i = 0; i < selectedRows.length; i++) {
                        values[i] = table.getValueAt(selectedRows[i], 0);
                    }
                    for (final Object value : values) {
                        model.removePart((MultipartPart) value);
                    }
                }
            });
            add(new AbstractAction(BundleUtils.getString(Strings_.LABEL_MOVEUP)) {

                @Override
                public void actionPerformed(final ActionEvent e) {
                    // Sorting ascending moves the topmost part first. Sort modifies the captured
                    // array in place.
                    Arrays.sort(selectedRows);
                    for (int i = 0; i < selectedRows.length; i++) {
                        final int treeRow = selectedRows[i];
                        // Rows already packed at the top are skipped. With {0,1,4} selected, rows
                        // 0 and 1 stay and row 4 moves to 3.
                        if (treeRow > i) {
                            final Object value = table.getValueAt(treeRow, 0);
                            model.insertPart(treeRow, (MultipartPart) value);
                        }
                    }
                }
            });
            add(new AbstractAction(BundleUtils.getString(Strings_.LABEL_MOVEDOWN)) {

                @Override
                public void actionPerformed(final ActionEvent e) {
                    // offset is the first row index of a block packed at the bottom. With 6 rows
                    // and {2,4,5} selected, offset is 3. Walking down from the last selected row,
                    // 5 < 5 and 4 < 4 both fail, while 2 < 3 holds, so only row 2 moves down.
                    final int offset = table.getRowCount() - selectedRows.length;
                    Arrays.sort(selectedRows);
                    for (int i = selectedRows.length - 1; i >= 0; --i) {
                        final int treeRow = selectedRows[i];
                        if (treeRow < i + offset) {
                            final Object value = table.getValueAt(treeRow, 0);
                            model.replacePart(treeRow, (MultipartPart) value);
                        }
                    }
                }
            });
        }
    }
}
