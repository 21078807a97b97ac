/*
 * Turns a JSON body string into an editable tree table. The string goes through parseJson, is
 * wrapped in a JSONTreeTableModel, and is shown in a JTreeTable whose editor gets focus when a
 * cell starts editing. Clicks are routed to onTreeTableClick. Any failure while building is
 * rethrown as TransactionViewerException, which SneakyThrows lets escape without a throws clause.
 */
package com.solsavo.gui.transaction.viewers.json;

import com.solsavo.gui.lib.tree.SingleChildExpander;
import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.lib.treetable.TreeTableClickListener;
import com.solsavo.gui.transaction.state.TreeTableEditorState;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewerException;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.model.Transaction;
import com.solsavo.model.TransactionSide;

import java.awt.Component;
import java.util.EnumSet;
import java.util.EventObject;

import javax.swing.JTextField;

import lombok.SneakyThrows;

import org.eclipse.jdt.annotation.NonNull;
import org.json.JSONObject;

public abstract class AbstractJSONTreeViewer extends JSONBodyViewerBase<@NonNull TreeTableEditorState> {
	
	public AbstractJSONTreeViewer() {
		super(TreeTableEditorState.class);
	}
	
	@SneakyThrows
	protected TreeTableEditorState createJsonView(final @NonNull Transaction transaction, final @NonNull TransactionSide side, final String jsonString) {
		try {
			final Object json = parseJson(jsonString);
			final JSONTreeTableModel treeModel = new JSONTreeTableModel(json);
			final JTreeTable treeTable = createTreeTable(treeModel);
			treeTable.addMouseListener(new TreeTableClickListener(this::onTreeTableClick));
			return new TreeTableEditorState(transaction, side, treeTable);
		} catch (Exception e) {
			throw new TransactionViewerException(e);
		}
	}
	
	protected final JTreeTable createTreeTable(final JSONTreeTableModel treeModel) {
		final JTreeTable treeTable = new JTreeTable(treeModel) {
			@Override
			public void doLayout() {
				// Columns are sized to their contents before each layout pass, so the standard
				// layout works with the new widths.
				TableUtils.autoSizeColumns(this);
				super.doLayout();
			}
			
			// start editing and focus the editor.
			@Override
			public boolean editCellAt(final int row, final int column, final EventObject e) {
				if (super.editCellAt(row, column, e)) {
					final Component c = getEditorComponent();
					if (c != null) {
						c.requestFocusInWindow();
						if (c instanceof JTextField) {
							// for quoted string values, put the caret right before the closing double quote.
							final String text = ((JTextField) c).getText();
							// The text must be at least two characters long so that a lone quote
							// is not treated as a quoted string; for "abc" the caret goes to 4,
							// just inside the closing quote.
							if (text.length() > 1 && text.charAt(0) == '"' && text.charAt(text.length() - 1) == '"') {
								((JTextField) c).setCaretPosition(text.length() - 1);
							}
						}
					}
					return true;
				} else {
					return false;
				}
			}
		};
		// The root row is hidden and handles are shown, so each top-level entry gets its own
		// expand control.
		treeTable.getTree().setRootVisible(false);
		treeTable.getTree().setShowsRootHandles(true);
		treeTable.getTree().addTreeExpansionListener(new SingleChildExpander());
		treeTable.getTree().setCellRenderer(new JSONTreeCellRenderer());
		TableUtils.applyTableStyle(treeTable, EnumSet.noneOf(TableUtils.TableOptions.class));
		// expand all rows when the root object has fewer than two entries
		final Object treeRoot = treeModel.getRoot();
		if (treeRoot instanceof JSONObject) {
			if (((JSONObject) treeRoot).length() < 2) {
				// Rows are expanded from the bottom up, so children inserted by one expansion land
				// below the rows still to visit and do not shift their indices.
				for (int i = treeTable.getTree().getRowCount() - 1; i >= 0;  i--) {
					treeTable.getTree().expandRow(i);
				}
			}
		}
		return treeTable;
	}
}
