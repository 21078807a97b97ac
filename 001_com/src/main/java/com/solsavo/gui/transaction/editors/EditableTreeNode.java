/*
 * Tree table model for the authorization editor. It makes column 1 of property nodes editable and
 * passes edited values to the node's writeValue. Other nodes keep the base model's editability and
 * ignore edits.
 */
package com.solsavo.gui.transaction.editors;

import com.solsavo.gui.lib.treetable.TreeTableModel;
import com.solsavo.gui.transaction.viewers.lib.PropertyTreeTableNode;

final class EditableTreeNode extends TreeTableModel {
	private AuthorizationEditor owner;

	EditableTreeNode(final AuthorizationEditor owner, final Object o) {
		super(o);
		this.owner = owner;
	}

	@Override
	public final boolean isCellEditable(final Object o, final int n) {
		return (o instanceof PropertyTreeTableNode && n == 1) || super.isCellEditable(o, n);
	}

	@Override
	public final void setValueAt(final Object value, final Object node, final int column) {
		if (node instanceof PropertyTreeTableNode) {
			try {
				((PropertyTreeTableNode) node).writeValue(value);
			} catch (EditorException ex) {
				// rejected values are ignored
			}
		}
	}
}
