/*
 * Summary content view that wraps a SummaryTableModel in a styled SummaryJTable inside a
 * transparent scroll pane. setTransactions and clear pass straight through to the model, which
 * rebuilds or empties the rows.
 */
package com.solsavo.gui.transaction.summary;

import com.solsavo.gui.session.sequence.SessionContext;
import com.solsavo.gui.transaction.ContentView;
import com.solsavo.gui.transaction.lib.TableDoubleClickListener;
import com.solsavo.gui.transaction.lib.TransactionFileNameTableCellRenderer;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.model.ModelNode2;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import lombok.Getter;

import org.eclipse.jdt.annotation.NonNull;

public final class SummaryViewer
        implements ContentView {
    private SummaryTableModel tableModel = new SummaryTableModel();
    @Getter
    private final @NonNull JComponent component;

    public SummaryViewer(SessionContext sessionContext) {
        // The string is the key under which the table's column states are stored.
        JTable table = new SummaryJTable(tableModel, "SummaryPanel.TABLE_COLUMN_STATES");
        UIUtils.enableFillViewport(table);
        // Model column 1 holds TransactionRecord values, so it needs the file-name renderer
        // rather than the default one.
        table.getColumnModel().getColumn(1).setCellRenderer(new TransactionFileNameTableCellRenderer());
        table.setShowVerticalLines(false);
        TableUtils.applyTableStyle(table);
        // Keeps the style's row height but never lets it drop below 20 pixels.
        table.setRowHeight(Math.max(table.getRowHeight(), 20));
        // Double-clicks are handled with the session context, so a row can act on the session.
        table.addMouseListener(new TableDoubleClickListener(table, sessionContext));
        JScrollPane pane = new JScrollPane(table);
        UIUtils.makeScrollPaneTransparent(pane);
        // Stores this viewer on the scroll pane under that key, so it can be read back from the
        // component with getClientProperty.
        pane.putClientProperty("com.solsavo.gui.transaction.TransactionViewerPanel", this);
        this.component = pane;
    }

    @Override
    public final void clear() {
        tableModel.clear();
    }

    @Override
    public final void setTransactions(@NonNull ModelNode2 @NonNull [] transactions) {
        // Each call rebuilds the whole model from the given array.
        tableModel.view(transactions);
    }

    @Override
    public final @NonNull String getTitle() {
        return "Summary";
    }
}
