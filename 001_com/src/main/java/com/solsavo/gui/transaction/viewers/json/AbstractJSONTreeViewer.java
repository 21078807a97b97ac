/*
 * Shared base for viewers that show JSON as a tree table. createErrorViewer parses the text with
 * parseBody, wraps the result in a JSONTreeTableModel, builds a styled JTreeTable with a popup
 * menu and returns it as a TreeTableViewer. Any failure along the way is rethrown as a
 * TransactionViewerException. createTreeTable resizes columns on every layout, focuses in-place
 * editors and expands small objects.
 */
package com.solsavo.gui.transaction.viewers.json;

import com.solsavo.gui.lib.tree.SingleChildExpander;
import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.transaction.editors2.TreeTableViewer;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewerException;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;

import java.awt.Component;
import java.util.EnumSet;
import java.util.EventObject;

import javax.swing.JTextField;

import org.eclipse.jdt.annotation.NonNull;
import org.json.JSONObject;

public abstract class AbstractJSONTreeViewer extends JSONViewerBase<@NonNull TreeTableViewer> {

	public AbstractJSONTreeViewer() {
		super(TreeTableViewer.class);
	}

	protected TreeTableViewer createErrorViewer(@NonNull TransactionRecord exchange, @NonNull TransactionSide side, String text) throws TransactionViewerException {
		JSONTreeTableModel model;
		JTreeTable tree;

		try {
			model = new JSONTreeTableModel(parseBody(text));

			tree = createTreeTable(model);
			createPopupMenu(tree);

			return new TreeTableViewer(exchange, side, tree);
		} catch (Exception err) {
			// Every exception, including a parse error, comes out as this one checked type.
			throw new TransactionViewerException(err);
		}
	}

	protected final JTreeTable createTreeTable(JSONTreeTableModel treeTableModel) {
		JTreeTable tree;

		tree = new JTreeTable(treeTableModel) {
			// Columns are sized before the superclass lays out, so the layout uses the new widths.
			public void doLayout() {
				TableUtils.autoSizeColumns(this);
				super.doLayout();
			}

			@Override
			public boolean editCellAt(int row, int column, EventObject e) {
				boolean result;
				Component editorComponent;
				String s;

				result = super.editCellAt(row, column, e);

				if (result) {
					// The editor takes focus at once, so typing goes straight into the cell.
					if ((editorComponent = getEditorComponent()) != null) {
						editorComponent.requestFocusInWindow();

						if (editorComponent instanceof JTextField) {
							s = ((JTextField) editorComponent).getText();

							// Place the caret before the closing quote of a quoted value
							if (s.length() > 1) {
								// For example, the text "abc" in quotes has length 5, so the caret
								// goes to index 4, just inside the closing quote.
								if (s.charAt(0) == '"' && s.charAt(s.length() - 1) == '"') {
									((JTextField) editorComponent).setCaretPosition(s.length() - 1);
								}
							}
						}
					}

					return true;
				} else {
					return false;
				}
			}
		};

		// With the root hidden, the top-level members appear as the first rows, each with its own
		// expand handle.
		tree.getTree().setRootVisible(false);
		tree.getTree().setShowsRootHandles(true);
		tree.getTree().addTreeExpansionListener(new SingleChildExpander());
		tree.getTree().setCellRenderer(new JSONTreeCellRenderer());

		TableUtils.applyTableStyle(tree, EnumSet.noneOf(TableUtils.TableOptions.class));

		// Small objects are shown fully expanded
		if (treeTableModel.getRoot() instanceof JSONObject) {
			if (((JSONObject) treeTableModel.getRoot()).length() < 2) {
				// Rows are visited from last to first because each expansion inserts rows below
				// the expanded one. Counting down leaves the unvisited indices valid, so only the
				// rows present at the start are expanded. An object with zero or one member
				// qualifies.
				for (int i = tree.getTree().getRowCount() - 1; i >= 0; i--) {
					tree.getTree().expandRow(i);
				}
			}
		}

		return tree;
	}

}
