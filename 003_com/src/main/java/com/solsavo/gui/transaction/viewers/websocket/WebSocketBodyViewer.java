/*
 * Shows a recorded transaction's WebSocket messages as a sortable table with type, start, end and
 * message columns. createContent wraps the stream list in WebSocketTableModel. It then builds a
 * MemoryJTable that auto-sizes its columns and keeps column state under a fixed key, and hands the
 * table to a ComponentViewer. The model reads directly from the list it was given.
 */
package com.solsavo.gui.transaction.viewers.websocket;

import com.solsavo.gui.lib.table.CellDoubleClickListener;
import com.solsavo.gui.lib.table.SizedTableModel;
import com.solsavo.gui.lib.table.MemoryJTable;
import com.solsavo.gui.transaction.editors2.ComponentViewer;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.model.RecordedTransaction;
import com.solsavo.model.TransactionSide;
import com.xk72.proxy.websocket.WebSocketMessage;

import java.util.Date;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import org.eclipse.jdt.annotation.NonNull;

public class WebSocketBodyViewer extends AbstractTransactionViewer<@NonNull ComponentViewer> {
    public WebSocketBodyViewer() {
        super(ComponentViewer.class);
    }

    @Override
    public final String getTitle() {
        return "WebSocket";
    }

    @Override
    protected final ComponentViewer createContent(@NonNull RecordedTransaction transaction, @NonNull TransactionSide side, List streams) {
        final WebSocketTableModel tableModel = new WebSocketTableModel(streams);
        final int columnCount = tableModel.getColumnCount();
        // Sorting uses each column's reported class, so the Start and End columns sort as dates,
        // not as text.
        final JTable table = new MemoryJTable(tableModel, new TableRowSorter<TableModel>(tableModel), "WebSocketBodyViewer.TABLE_COLUMN_STATES") {
            @Override
            protected void layoutColumns() {
                TableUtils.autoSizeColumns(this);
            }
        };
        setupTable(table);
        // double clicks on the last (message) column
        table.addMouseListener(new CellDoubleClickListener(columnCount - 1));
        return new ComponentViewer(transaction, side, table);
    }

    /**
     * Table model over a list of messages; referenceValue and growWeight are the SizedTableModel
     * members.
     */
    public static class WebSocketTableModel extends AbstractTableModel implements SizedTableModel {
        private final List<WebSocketMessage> messages;

        public WebSocketTableModel(List<WebSocketMessage> messages) {
            this.messages = messages;
        }

        @Override
        public int getColumnCount() {
            // This count must stay in step with the cases in getColumnName, getValueAt and
            // referenceValue. createContent treats column count minus one, which is 3, as the
            // message column.
            return 4;
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            // Columns 1 and 2 report Date, so the default renderer and the sorter treat them as
            // dates. Every other index, including out-of-range ones, reports String.
            switch (columnIndex) {
                case 1:
                case 2:
                    return Date.class;
                case 0:
                case 3:
                default:
                    return String.class;
            }
        }

        @Override
        public String getColumnName(int column) {
            switch (column) {
                case 0:
                    return "Type";
                case 1:
                    return "Start";
                case 2:
                    return "End";
                case 3:
                    return "Message";
                default:
                    return "";
            }
        }

        @Override
        public int getRowCount() {
            // No copy is taken at construction, so the row count follows the list's size at each
            // call.
            return messages.size();
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // rowIndex must lie within the list, or List.get throws; for example, three messages
            // allow rows 0 to 2.
            final WebSocketMessage message = messages.get(rowIndex);
            switch (columnIndex) {
                case 0:
                    return message.getType().getDisplayName();
                case 1:
                    return message.getStart();
                case 2:
                    return message.getEnd();
                case 3:
                    return message.getStringContent();
            }
            // Any column index outside 0 to 3 yields null.
            return null;
        }

        @Override
        public Object referenceValue(int columnIndex) {
            switch (columnIndex) {
                case 0:
                    // Column 0 samples the ENCODED_BINARY display name, the date columns get a
                    // freshly created current Date, the message column gets an empty string, and
                    // unknown columns get null.
                    return WebSocketMessage.Type.ENCODED_BINARY.getDisplayName();
                case 1:
                case 2:
                    return new Date();
                default:
                    return null;
                case 3:
                    return "";
            }
        }

        @Override
        public float growWeight(final int columnIndex) {
            // Only the message column gets weight 1; the other three get 0.
            return columnIndex == 3 ? 1 : 0;
        }
    }
}
