/*
 * Shows the messages of a WebSocket exchange as a sortable table, one row per message. The base
 * viewer passes the message list to createViewerForMessages. That method builds a table model that
 * holds the list, puts it in a MemoryJTable with a row sorter and autosized columns, and returns
 * it wrapped in a ComponentViewer. The model also implements SizedTableModel, which supplies a
 * sample value and a grow weight for each column.
 */
package com.solsavo.gui.transaction.viewers.websocket;

import com.solsavo.gui.lib.table.CellDoubleClickListener;
import com.solsavo.gui.lib.table.MemoryJTable;
import com.solsavo.gui.lib.table.SizedTableModel;
import com.solsavo.gui.transaction.editors2.ComponentViewer;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.xk72.proxy.websocket.WebSocketMessage;

import java.util.Date;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;

import org.eclipse.jdt.annotation.NonNull;

/**
 * The implementation of the WebSocket body viewer.
 * 
 */
public class WebSocketBodyViewer extends AbstractWebSocketViewer<@NonNull ComponentViewer> {
	public WebSocketBodyViewer() {
		super(ComponentViewer.class);
	}

	@Override
	public final String getTitle() {
		return "WebSocket";
	}

	@Override
	@SuppressWarnings("unchecked")
	protected final ComponentViewer createViewerForMessages(@NonNull TransactionRecord exchange, @NonNull TransactionSide side, List messages) {
		// The model keeps the list it is given and makes no copy. The unchecked suppression covers
		// handing it a raw List.
		final WebSocketTableModel model = new WebSocketTableModel(messages);
		// This is index 3, the Message column. It must match the single column to which growWeight
		// gives a nonzero weight.
		final int lastModelColumn = model.getColumnCount() - 1;
		final JTable table = new MemoryJTable(model, new TableRowSorter<>(model), "WebSocketBodyViewer.TABLE_COLUMN_STATES") {
			@Override
			protected void layoutColumns() {
				TableUtils.autoSizeColumns(this);
			}
		};

		this.applyTableStyle(table);

		// mouse listener bound to the last column, the only one that grows
		table.addMouseListener(new CellDoubleClickListener(lastModelColumn));

		return new ComponentViewer(exchange, side, table);
	}

	/**
	 * Column order is fixed: 0 is the type name, 1 start, 2 end and 3 text content. Every switch
	 * below and getColumnCount must agree with that order.
	 */
	public static class WebSocketTableModel extends AbstractTableModel implements SizedTableModel {
		private final List<WebSocketMessage> messages;

		public WebSocketTableModel(final List<WebSocketMessage> messages) {
			this.messages = messages;
		}

		@Override
		public int getColumnCount() {
			return 4;
		}

		@Override
		public Class<?> getColumnClass(int column) {
			// Reporting Date for columns 1 and 2 lets the row sorter compare them as dates rather
			// than as text.
			switch (column) {
			case 1:
			case 2:
				return Date.class;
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
				// An out-of-range column gets an empty name instead of an exception.
				return "";
			}
		}

		@Override
		public int getRowCount() {
			return this.messages.size();
		}

		@Override
		public Object getValueAt(int row, int column) {
			// The row is a model index, because JTable converts view rows through the sorter
			// before it asks the model.
			WebSocketMessage m = this.messages.get(row);
			switch (column) {
			case 0:
				return m.getType().getDisplayName();
			case 1:
				return m.getStart();
			case 2:
				return m.getEnd();
			case 3:
				return m.getStringContent();
			default:
				return null;
			}
		}

		/**
		 * Sample values per column: the ENCODED_BINARY display name for Type, the current time for
		 * both date columns, and an empty string for Message.
		 */
		@Override
		public Object referenceValue(int column) {
			switch (column) {
			case 0:
				return WebSocketMessage.Type.ENCODED_BINARY.getDisplayName();
			case 1:
			case 2:
				return new Date();
			case 3:
				return "";
			default:
				return null;
			}
		}

		@Override
		public float growWeight(int column) {
			// Keep this column in step with lastModelColumn in createViewerForMessages, which
			// binds the double-click listener to that same index.
			if (column == 3) {
				return 1f;
			} else {
				return 0f;
			}
		}
	}
}
