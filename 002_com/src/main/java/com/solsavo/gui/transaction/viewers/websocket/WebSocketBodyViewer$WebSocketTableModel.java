/*
 * Shows a list of WebSocket messages as a table with four columns, type name, start time, end time
 * and text content, one row per message in list order. The list is kept by reference and read on
 * every call, so the rows follow whatever it holds. referenceValue gives a sample value for each
 * column, and growWeight gives all extra width to the message column.
 */
package com.solsavo.gui.transaction.viewers.websocket;

import com.solsavo.gui.lib.table.SizedTableModel;
import com.xk72.proxy.websocket.WebSocketMessage;
import com.xk72.proxy.websocket.WebSocketMessage$Type;

import java.util.Date;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class WebSocketBodyViewer$WebSocketTableModel extends AbstractTableModel implements SizedTableModel {

    private final List<WebSocketMessage> messages;

    public WebSocketBodyViewer$WebSocketTableModel(final List<WebSocketMessage> messages) {
        this.messages = messages;
    }

    @Override
    public int getColumnCount() {
        return 4;
    }

    @Override
    public Class<?> getColumnClass(final int columnIndex) {
        // The Start and End columns report Date, so sorting and rendering can treat them as times
        // instead of text.
        switch (columnIndex) {
            case 1:
            case 2:
                return Date.class;
            default:
                return String.class;
        }
    }

    @Override
    public String getColumnName(final int columnIndex) {
        // A column index outside 0 to 3 gets an empty name.
        String retStr = "";
        switch (columnIndex) {
            case 0:
                retStr = "Type";
                break;
            case 1:
                retStr = "Start";
                break;
            case 2:
                retStr = "End";
                break;
            case 3:
                retStr = "Message";
                break;
        }
        return retStr;
    }

    @Override
    public int getRowCount() {
        return this.messages.size();
    }

    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        // An index outside the list throws from List.get, and a column outside 0 to 3 yields null.
        final WebSocketMessage message = this.messages.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return message.getType().getDisplayName();
            case 1:
                return message.getStart();
            case 2:
                return message.getEnd();
            case 3:
                return message.getStringContent();
            default:
                return null;
        }
    }

    @Override
    public Object referenceValue(final int col) {
        switch (col) {
            case 0:
                // The encoded binary type's display name is the sample for Type, and a new Date is
                // the sample for both time columns.
                return WebSocketMessage.Type.ENCODED_BINARY.getDisplayName();
            case 1:
                return new Date();
            case 2:
                return new Date();
            case 3:
                return "";
            default:
                return null;
        }
    }

    @Override
    public float growWeight(final int col) {
        // Only the Message column, index 3, grows; the other columns get weight 0.
        if (col == 3) {
            return 1.0f;
        }
        return 0.0f;
    }
}
