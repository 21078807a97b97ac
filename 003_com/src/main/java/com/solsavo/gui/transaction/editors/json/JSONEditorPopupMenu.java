/*
 * Builds the right-click menu for a JSON tree-table editor. prepare finds the clicked node
 * (valueAt) and its parent (l) from the click position, then adds only the entries that fit that
 * pair. A click outside the table, or below the last row, counts as no clicked node with the root
 * as parent. Each entry is an anonymous JSONEditorAction whose doAction changes the node tree or
 * replaces the model root, using newJsonObject and newJsonArray for empty containers.
 */
package com.solsavo.gui.transaction.editors.json;

import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.transaction.popups.TransactionViewerPopupMenu;
import com.solsavo.gui.transaction.viewers.json.JsonArrayNode;
import com.solsavo.gui.transaction.viewers.json.JsonKeyNames;
import com.solsavo.gui.transaction.viewers.json.JsonNode;
import com.solsavo.gui.transaction.viewers.json.JsonObjectNode;
import com.solsavo.gui.transaction.viewers.json.JsonPrimitiveNode;
import com.solsavo.model.RecordedTransaction;
import com.xk72.json.OrderedJsonObject;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.JMenu;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;

public class JSONEditorPopupMenu extends TransactionViewerPopupMenu {

	/**
	 * The tree-table whose model root and rows the menu reads; the convert actions cast its
	 * tree-table model to EditableJSONTreeTableModel.
	 */
	final JTreeTable table;

	public JSONEditorPopupMenu(RecordedTransaction transaction, JTreeTable table) {
		super(transaction);
		this.table = table;
	}

	@Override
	protected void prepare(Component component, int x, int y) {
		// root is the fallback parent and decides whether "Add Top-Level" is offered.
		final JsonNode root = (JsonNode) table.getTree().getModel().getRoot();
		@Nullable
		final JsonNode valueAt;
		@NonNull
		final JsonNode l;
		if (component == table) {
			final Point point = new Point(x, y);
			int rowAtPoint;
			// rowAtPoint returns -1 when the point lies below the last row, so that case falls
			// back to root with no clicked node.
			if ((rowAtPoint = table.rowAtPoint(point)) >= 0) {
				// Column 0 holds the tree node itself, so its value can be cast to JsonNode.
				valueAt = (JsonNode) table.getValueAt(rowAtPoint, 0);
				l = valueAt.getParent();
			} else {
				valueAt = null;
				l = root;
			}
		} else {
			valueAt = null;
			l = root;
		}

		// Offered when the clicked node sits directly under root or nothing was clicked;
		// addElementMenu adds nothing if root is a primitive.
		if (l == root)
			addElementMenu("Add Top-Level", root);

		// With valueAt null, addElementMenu matches neither instanceof test and adds nothing, so a
		// click on empty space yields only the top-level entry.
		addElementMenu("Add", valueAt);

		// Sibling insertion needs both a container parent and a clicked node to place the new
		// value next to.
		if ((l instanceof JsonArrayNode || l instanceof JsonObjectNode) && valueAt != null) {
			JMenu menu;
			(menu = new JMenu("Insert Before")).add(new JSONEditorAction("New Primitive") {
				@Override
				public void doAction(final ActionEvent e) {
					valueAt.fireNodeChanged(JSONObject.NULL);
				}
			});
			menu.add(new JSONEditorAction("New Object") {
				@Override
				public void doAction(final ActionEvent e) {
					valueAt.fireNodeChanged(newJsonObject());
				}
			});
			menu.add(new JSONEditorAction("New Array") {
				@Override
				public void doAction(final ActionEvent e) {
					valueAt.fireNodeChanged(newJsonArray());
				}
			});
			add(menu);
			JMenu menu1;
			(menu1 = new JMenu("Insert After")).add(new JSONEditorAction("New Primitive") {
				@Override
				public void doAction(final ActionEvent e) {
					valueAt.fireNodeInserted(JSONObject.NULL);
				}
			});
			menu1.add(new JSONEditorAction("New Object") {
				@Override
				public void doAction(final ActionEvent e) {
					valueAt.fireNodeInserted(newJsonObject());
				}
			});
			menu1.add(new JSONEditorAction("New Array") {
				@Override
				public void doAction(final ActionEvent e) {
					valueAt.fireNodeInserted(newJsonArray());
				}
			});
			add(menu1);
		}

		// moving needs a clicked node; a click outside the rows leaves none
		if (l instanceof JsonArrayNode && valueAt != null) {
			// Index 0 is the first element and has nothing above it.
			if (valueAt.getIndex() != 0) {
				add(new JSONEditorAction("Move Up") {
					@Override
					public void doAction(final ActionEvent e) {
						valueAt.moveUp();
					}
				});
			}
			// For a three-element array, index 2 gives 2 + 1 == 3, so the last element gets no
			// Move Down entry.
			if (valueAt.getIndex() + 1 != l.getChildCount()) {
				add(new JSONEditorAction("Move Down") {
					@Override
					public void doAction(final ActionEvent e) {
						valueAt.moveDown();
					}
				});
			}
		}

		if (l instanceof JsonPrimitiveNode) {
			add(new JSONEditorAction("Convert to Object") {
				@Override
				public void doAction(final ActionEvent e) {
					final Object o = ((JsonPrimitiveNode) l).getValue();
					final JSONObject jSONObject;
					(jSONObject = newJsonObject()).put(JsonKeyNames.uniqueName(null, jSONObject.keys()), o);
					((EditableJSONTreeTableModel) table.getTreeTableModel()).setRoot(jSONObject);
				}
			});
			add(new JSONEditorAction("Convert to Array") {
				@Override
				public void doAction(final ActionEvent e) {
					final Object o = ((JsonPrimitiveNode) l).getValue();
					final JSONArray jSONArray;
					(jSONArray = newJsonArray()).put(0, o);
					((EditableJSONTreeTableModel) table.getTreeTableModel()).setRoot(jSONArray);
				}
			});
		} else if (valueAt != null) {
			add(new JSONEditorAction("Delete") {
				@Override
				public void doAction(final ActionEvent e) {
					valueAt.remove2();
				}
			});
		}
	}

	/**
	 * s prefixes the submenu title, which ends in "Element" for an array node and "Property" for
	 * an object node; any other node, or null, adds no submenu.
	 */
	private void addElementMenu(final String s, final JsonNode l) {
		if (l instanceof JsonArrayNode) {
			JMenu menu;
			(menu = new JMenu(s + " Element")).add(new JSONEditorAction("New Primitive") {
				@Override
				public void doAction(final ActionEvent e) {
					((JsonArrayNode) l).append(JSONObject.NULL);
				}
			});
			menu.add(new JSONEditorAction("New Object") {
				@Override
				public void doAction(final ActionEvent e) {
					((JsonArrayNode) l).append(newJsonObject());
				}
			});
			menu.add(new JSONEditorAction("New Array") {
				@Override
				public void doAction(final ActionEvent e) {
					((JsonArrayNode) l).append(newJsonArray());
				}
			});
			add(menu);
		} else if (l instanceof JsonObjectNode) {
			JMenu menu;
			(menu = new JMenu(s + " Property")).add(new JSONEditorAction("New Primitive") {
				@Override
				public void doAction(final ActionEvent e) {
					((JsonObjectNode) l).addValue(JSONObject.NULL);
				}
			});
			menu.add(new JSONEditorAction("New Object") {
				@Override
				public void doAction(final ActionEvent e) {
					((JsonObjectNode) l).addValue(newJsonObject());
				}
			});
			menu.add(new JSONEditorAction("New Array") {
				@Override
				public void doAction(final ActionEvent e) {
					((JsonObjectNode) l).addValue(newJsonArray());
				}
			});
			add(menu);
		}
	}

	static OrderedJsonObject newJsonObject() {
		return new OrderedJsonObject();
	}

	static JSONArray newJsonArray() {
		return new JSONArray();
	}
}
