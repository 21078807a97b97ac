package com.solsavo.gui.helper;

import com.solsavo.gui.lib.table.RowCallback;
import com.solsavo.gui.lib.table.RowsTableModel;
import com.solsavo.gui.utils.IconLoader;

import javax.swing.DropMode;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;

import net.miginfocom.swing.MigLayout;

/**
 * Table helper whose button bar adds move up and move down buttons and drag reordering to the add,
 * remove and filter controls.
 */
public final class AddRemoveUpDownTableHelper<T> extends BaseTableHelper<T> {

    public AddRemoveUpDownTableHelper(RowsTableModel<T> model) {
        super(model);
    }

    @Override
    protected final JPanel createButtonPanel() {
        return buildPanel(table, rowListener, column);
    }

    // Standalone mode - no rowListener
    public static JPanel createPanel(JTable table) {
        return buildPanel(table, null, 0);
    }

    private static <T> JPanel buildPanel(JTable table, RowCallback<T> rowListener, int column) {
        enableRowDragging(table);

        final JButton upButton, downButton;
        final JPanel panel;

        // The columns hold add, remove, filter, up and down. The push gaps keep the filter apart
        // from both button groups.
        final MigLayout layout = new MigLayout("fill,ins 0", "[]3lp[]push[]push[]3lp[]");
        panel = addButtons(new JPanel(layout), table, rowListener, column);
        
        upButton = new JButton();
        IconLoader.setButtonIcon(upButton, "up", "ui");
        upButton.putClientProperty("JButton.buttonType", "gradient");
        
        downButton = new JButton();
        IconLoader.setButtonIcon(downButton, "down", "ui");
        downButton.putClientProperty("JButton.buttonType", "gradient");

        // Both buttons start disabled. The selection listener sets them once rows are selected.
        upButton.setEnabled(false);
        downButton.setEnabled(false);

        panel.add(upButton, "wmin 27lp");
        panel.add(downButton, "wmin 27lp");

        upButton.addActionListener(new MoveUpAction(table));
        downButton.addActionListener(new MoveDownAction(table));

        table.getSelectionModel().addListSelectionListener(new RowSelectionButtonsListener(table, upButton, downButton));

        table.addPropertyChangeListener("enabled", new TableEnabledButtonsListener(table, upButton, downButton));

        return panel;
    }

    private static void enableRowDragging(JTable table) {
        table.setDragEnabled(true);
        table.setDropMode(DropMode.INSERT_ROWS);
        table.setTransferHandler(new AddRemoveUpDownTableHelper$TableRowTransferHandler(table));
    }

    /**
     * Up is disabled when the first view row is selected, and down when the last one is, because
     * that block cannot move further. An empty selection disables both. For example, with 5 rows
     * and rows {0,2} selected, up is off and down is on.
     */
    static void updateButtons(JTable table, JButton upButton, JButton downButton) {
        int[] sel;

        if ((sel = table.getSelectedRows()).length == 0) {
            upButton.setEnabled(false);
            downButton.setEnabled(false);
        } else {
            final int maxRow = table.getRowCount() - 1;
            int testRow;
            boolean foundFirst = false, foundLast = false;

            for (testRow = 0; testRow < sel.length; testRow++) {
                if (sel[testRow] == 0) {
                    foundFirst = true;
                }
                if (sel[testRow] == maxRow) {
                    foundLast = true;
                }
            }

            upButton.setEnabled(!foundFirst);
            downButton.setEnabled(!foundLast);
        }
    }
}
