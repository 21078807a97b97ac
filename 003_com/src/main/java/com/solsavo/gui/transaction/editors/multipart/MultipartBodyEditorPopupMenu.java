/*
 * Builds the right-click menu for the multipart editor table, with actions that add, delete and
 * reorder parts through the table's MultipartBodyModel. Adding is always offered; delete and move
 * only appear when rows are selected. Each action works on the row indices selected when the menu
 * was prepared, sorting them so that earlier changes do not shift the rows still to be handled.
 */
package com.solsavo.gui.transaction.editors.multipart;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.Strings_;
import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.transaction.popups.TransactionViewerPopupMenu;
import com.solsavo.lib.ghti.MultipartPart;
import com.solsavo.model.TransactionRecord;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Arrays;

import javax.swing.AbstractAction;

import org.eclipse.jdt.annotation.NonNull;

public class MultipartBodyEditorPopupMenu extends TransactionViewerPopupMenu {
    
    /**
     * The tree table whose tree model and selected rows the actions use.
     */
    final JTreeTable table;
    
    public MultipartBodyEditorPopupMenu(@NonNull TransactionRecord transaction, JTreeTable table) {
        super(transaction);
        this.table = table;
    }
    
    @Override
    protected void prepare(final Component component, final int x, final int y) {
        MultipartBodyModel model = (MultipartBodyModel)table.getTree().getModel();
        // Captured when the menu opens; each action below uses this array rather than the
        // selection at click time.
        final int[] selectedRows = table.getSelectedRows();
        add(new AbstractAction(BundleUtils.getString(Strings_.LABEL_ADDTEXTPART)) {
            @Override
            public void actionPerformed(ActionEvent e) {
                model.addTextPart();
            }
        });
        add(new AbstractAction(BundleUtils.getString(Strings_.LABEL_ADDFILEPART)) {
            @Override
            public void actionPerformed(ActionEvent e) {
                model.addFilePart();
            }
        });
        
        // A null or empty selection leaves only the two add actions.
        if (selectedRows != null && selectedRows.length > 0) {
            add(new AbstractAction(BundleUtils.getString(Strings_.LABEL_DELETEPART)) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Removing from the bottom keeps the rows above in place.
                    Arrays.sort(selectedRows);
                    for (int i = selectedRows.length - 1; i >= 0; i--) {
                        Object value = table.getValueAt(selectedRows[i], 0);
                        model.removePart((MultipartPart)value);
                    }
                }
            });
            add(new AbstractAction(BundleUtils.getString(Strings_.LABEL_MOVEUP)) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Rows are handled top first, so a part moved up never lands on a row that has
                    // not been handled yet.
                    Arrays.sort(selectedRows);
                    for (int i = 0; i < selectedRows.length; i++) {
                        int row = selectedRows[i];
                        // A selected block already at the top stays put: for selection 0, 1 and 3
                        // only row 3 moves, since 0 and 1 are not greater than their positions 0
                        // and 1.
                        if (row > i) {
                            Object value = table.getValueAt(row, 0);
                            model.moveUp(row, (MultipartPart)value);
                        }
                    }
                }
            });
            add(new AbstractAction(BundleUtils.getString(Strings_.LABEL_MOVEDOWN)) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // offset is the first row a selected block could fill at the bottom; it
                    // depends only on the counts, so computing it before the sort is harmless.
                    int offset = table.getRowCount() - selectedRows.length;
                    Arrays.sort(selectedRows);
                    for (int i = selectedRows.length - 1; i >= 0; i--) {
                        int row = selectedRows[i];
                        // Handled bottom first; with 5 rows and selection 1 and 4, offset is 3,
                        // row 4 is not below 1 + 3 and stays, while row 1 is below 0 + 3 and moves
                        // down.
                        if (row < i + offset) {
                            Object value = table.getValueAt(row, 0);
                            model.moveDown(row, (MultipartPart)value);
                        }
                    }
                }
            });
        }
    }
}
