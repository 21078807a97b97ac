/*
 * Builds the table view of one transaction side's WebSocket messages. The base factory has already
 * filtered the messages to that side. buildViewer wraps them in the table model, shows them in a
 * sortable table that takes a fixed key for column states and sizes its columns to their content,
 * applies the custom font, and hands the table to a BaseEditorState for the record and side.
 */
package com.solsavo.gui.transaction.viewers.websocket;

import com.solsavo.gui.lib.table.CellDoubleClickListener;
import com.solsavo.gui.lib.table.MemoryJTable;
import com.solsavo.gui.transaction.editor.BaseEditorState;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.xk72.proxy.websocket.WebSocketMessage;

import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableRowSorter;

import org.eclipse.jdt.annotation.NonNull;

public class WebSocketBodyViewer extends WebSocketViewerFactory<@NonNull BaseEditorState> {
    public WebSocketBodyViewer() {
        super(BaseEditorState.class);
    }

    @Override
    public final String getTitle() {
        return "WebSocket";
    }

    @Override
    protected final BaseEditorState buildViewer(final @NonNull TransactionRecord transactionRecord, final @NonNull TransactionSide side, final List messages) {
        // The unchecked cast holds because filterMessages in the base factory only passes the
        // WebSocketMessage list it built.
        final List<WebSocketMessage> xmessages = (List<WebSocketMessage>) messages;
        final TransactionSide xside = side;
        final TransactionRecord xtransactionRecord = transactionRecord;

        final WebSocketBodyViewer$WebSocketTableModel webSocketTableModel = new WebSocketBodyViewer$WebSocketTableModel(xmessages);
        // The last column is Message, index 3, so double-clicks are bound to the message text.
        final int lastColumn = webSocketTableModel.getColumnCount() - 1;
        final JTable table = new MemoryJTable(webSocketTableModel, new TableRowSorter<>(webSocketTableModel), "WebSocketBodyViewer.TABLE_COLUMN_STATES") {
            @Override
            protected void layoutColumns() {
                // Column widths are recomputed from the content whenever the table lays out its
                // columns.
                TableUtils.autoSizeColumns(this);
            }
        };

        this.applyCustomFont(table);
        table.addMouseListener(new CellDoubleClickListener(lastColumn));
        return new BaseEditorState(xtransactionRecord, xside, table);
    }
}
