/*
 * Builds the right-click menu for the editable JSON tree table each time it opens. prepare finds
 * the clicked row's node and its parent, then adds only the items that fit them. Add menus go on
 * the root and on a clicked container, Insert Before/After on nodes inside a container, and Move
 * Up/Down on array elements. A primitive root gets Convert items, and any other clicked node gets
 * Delete. Each item is one of the numbered action classes holding its target node; node actions
 * change the tree through the node's own methods, while the convert actions replace the model
 * root.
 */
package com.solsavo.gui.transaction.editors.json;

import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.transaction.popups.TransactionViewerPopupMenu;
import com.solsavo.gui.transaction.viewers.json.PrimitiveValueNode;
import com.solsavo.gui.transaction.viewers.json.ObjectNode;
import com.solsavo.gui.transaction.viewers.json.JSONNode;
import com.solsavo.gui.transaction.viewers.json.ArrayNode;
import com.solsavo.model.TransactionRecord;

import java.awt.Component;
import java.awt.Point;

import javax.swing.JMenu;

import org.json.JSONArray;

@SuppressWarnings("serial")
public class JSONEditorPopupMenu extends TransactionViewerPopupMenu {
	/**
	 * Kept so the Convert actions can reach the table's model and replace its root.
	 */
	final JTreeTable table;
	
	public JSONEditorPopupMenu(TransactionRecord transactionRecord, JTreeTable table) {
		super(transactionRecord);
		this.table = table;
	}
	
	@Override
	@SuppressWarnings({"cast", "null"})
	protected void prepare(Component target, int x, int y) {
		JSONNode selectedNode = null;
		JSONNode selectedParent = null;
		// The root is read from the tree model each time the menu opens, so after a convert the
		// new root is used.
		JSONNode root = (JSONNode)table.getTree().getModel().getRoot();
		
		if (target == table) {
			Point p = new Point(x, y);
			int row = table.rowAtPoint(p);
			// rowAtPoint gives -1 for a click below the last row; that case is treated like a
			// click outside the table, with only root-level items offered.
			if (row >= 0) {
				selectedNode = (JSONNode)table.getValueAt(row, 0);
				selectedParent = selectedNode.getParent();
			} else {
				selectedParent = root;
			}
		} else {
			selectedParent = root;
		}
		
		// Top-level rows and empty space both target the root, and addInsertMenu ignores a
		// primitive root, so no Add Top-Level menu appears for it.
		if (selectedParent == root) {
			addInsertMenu("Add Top-Level", root);
		}
		// With no row clicked, selectedNode is null and fails both instanceof checks, so no Add
		// menu is added.
		addInsertMenu("Add", selectedNode);
		
		// Inserting beside a node needs a container parent that can hold a sibling.
		if ((selectedParent instanceof ArrayNode || selectedParent instanceof ObjectNode) && selectedNode != null) {
			JMenu insertBefore = new JMenu("Insert Before");
			insertBefore.add(new JSONEditorPopupMenu$1(this, "New Primitive", selectedNode));
			insertBefore.add(new JSONEditorPopupMenu$2(this, "New Object", selectedNode));
			insertBefore.add(new JSONEditorPopupMenu$3(this, "New Array", selectedNode));
			add(insertBefore);
			
			JMenu insertAfter = new JMenu("Insert After");
			insertAfter.add(new JSONEditorPopupMenu$4(this, "New Primitive", selectedNode));
			insertAfter.add(new JSONEditorPopupMenu$5(this, "New Object", selectedNode));
			insertAfter.add(new JSONEditorPopupMenu$6(this, "New Array", selectedNode));
			add(insertAfter);
		}
		
		if (selectedParent instanceof ArrayNode && selectedNode != null) {
			// In a three-element array, index 0 gets only Move Down, index 2 only Move Up and
			// index 1 both; a single element gets neither.
			if (selectedNode.getIndex() != 0) {
				add(new JSONEditorPopupMenu$7(this, "Move Up", selectedNode));
			}
			if (selectedNode.getIndex() + 1 != selectedParent.getChildCount()) {
				add(new JSONEditorPopupMenu$8(this, "Move Down", selectedNode));
			}

		}
		
		// A primitive root can only be converted; any other node can be deleted.
		if (selectedParent instanceof PrimitiveValueNode) {
			add(new JSONEditorPopupMenu$9(this, "Convert to Object", selectedParent));
			add(new JSONEditorPopupMenu$10(this, "Convert to Array", selectedParent));
		} else if (selectedNode != null) {
			add(new JSONEditorPopupMenu$11(this, "Delete", selectedNode));
		}
	}
	
	/**
	 * Adds a submenu of three new-child actions for an array or object target, labelled by group,
	 * such as "Add Top-Level Element" or "Add Property". Any other target, including null, adds
	 * nothing.
	 */
	private void addInsertMenu(String group, JSONNode selectedNode) {
		if (selectedNode instanceof ArrayNode) {
			JMenu menu = new JMenu(group + " Element");
			menu.add(new JSONEditorPopupMenu$12(this, "New Primitive", selectedNode));
			menu.add(new JSONEditorPopupMenu$13(this, "New Object", selectedNode));
			menu.add(new JSONEditorPopupMenu$14(this, "New Array", selectedNode));
			add(menu);
		} else if (selectedNode instanceof ObjectNode) {
			JMenu menu = new JMenu(group + " Property");
			menu.add(new JSONEditorPopupMenu$15(this, "New Primitive", selectedNode));
			menu.add(new JSONEditorPopupMenu$16(this, "New Object", selectedNode));
			menu.add(new JSONEditorPopupMenu$17(this, "New Array", selectedNode));
			add(menu);
		}
	}
	
	/**
	 * Each call returns a fresh empty container, so two inserts never share one object or array.
	 */
	static com.xk72.json.OrderedJsonObject newObject() {
		return new com.xk72.json.OrderedJsonObject();
	}

	static JSONArray newArray() {
		return new JSONArray();
	}
}
