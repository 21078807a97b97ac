/*
 * Makes the JSON tree table editable. Column 0 (the key) can be edited only for children of object
 * nodes, and column 2 (the value) only for value nodes. Each accepted edit is written into the
 * parent's backing JSON object, JSON array or primitive holder. fireNodesChanged then tells the
 * view about the changed row. Failures are logged and reported through CharlesContext instead of
 * being thrown to the table.
 */
package com.solsavo.gui.transaction.editors.json;

import com.solsavo.CharlesContext;
import com.solsavo.gui.transaction.viewers.json.JSONArrayNode;
import com.solsavo.gui.transaction.viewers.json.PrimitiveValueNode;
import com.solsavo.gui.transaction.viewers.json.JSONValueNode;
import com.solsavo.gui.transaction.viewers.json.JsonObjectNode;
import com.solsavo.gui.transaction.viewers.json.JsonTreeNode;
import com.solsavo.gui.transaction.viewers.json.JSONTreeTableModel;
import com.xk72.json.JsonUtils;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public final class EditableJSONTreeTableModel extends JSONTreeTableModel {

    public EditableJSONTreeTableModel(final Object root) {
        super(root);
    }

    /**
     * Only keys and values should be editable
     */
    @Override
    public final boolean isCellEditable(final Object node, final int column) {
        // Only a child of an object node has a key that renameKey can change, so the key cell of
        // any other node stays read-only.
        if (column == 0) {
            return ((JsonTreeNode) node).getParent() instanceof JsonObjectNode;
        }

        if (column == 2 && node instanceof JSONValueNode)
            return true;

        return false;
    }

    @Override
    public final void setValueAt(final Object aValue, final Object node, final int column) {
        // Both keys and values are trimmed first, so typing " id " stores "id".
        final String text = ((String) aValue).trim();

        if (column == 0) {
            try {
                // The empty-key check throws inside the try, so the catch below logs it and shows
                // it to the user rather than letting it escape.
                if ("".equals(text))
                    throw new IllegalArgumentException("Key values must not be empty");

                final JsonTreeNode data = (JsonTreeNode) node;
                final JsonTreeNode parent = data.getParent();
                final int i = data.getIndex();

                if (parent instanceof JsonObjectNode) {
                    // Typing the same key again skips renameKey and setLabel, but the change event
                    // below is still fired.
                    if (!data.getLabel().equals(text)) {
                        JsonUtils.renameKey(((JsonObjectNode) parent).getObject(), data.getLabel(), text);

                        data.setLabel(text);
                    }

                    // The event names only index i under the parent, so just that one row is
                    // refreshed.
                    fireNodesChanged(parent, parent.getPath(), new int[]{i},
                                     new JsonTreeNode[]{data});
                } else
                    throw new Exception("A parent node must be an ObjectNode");
            } catch (final Exception e) {
                log.warn(e.toString(), e);
                CharlesContext.getInstance().error("An error occurred changing the " +
                        "name: " + e.getMessage());
            }
        }

        if (node instanceof JSONValueNode && column == 2) {
            try {
                // The trimmed text is parsed into a JSON value before anything is changed, so a
                // parse failure leaves the document untouched and goes to the catch.
                final Object newValue = JsonUtils.parseValue(text);
                final JSONValueNode data = (JSONValueNode) node;
                final JsonTreeNode parent = data.getParent();
                final int i = data.getIndex();

                // Where the value is written depends on the parent: objects use putAt with the
                // node's toString as the key and its index, arrays replace position i, and a
                // primitive holder has its whole value replaced.
                if (parent instanceof JsonObjectNode)
                    ((JsonObjectNode) parent).getObject()
                                             .putAt(data.toString(), i, newValue);
                else if (parent instanceof JSONArrayNode)
                    ((JSONArrayNode) parent).getArray().put(i, newValue);
                else if (parent instanceof PrimitiveValueNode)
                    ((PrimitiveValueNode) parent).setValue(newValue);
                else
                    throw new Exception("A parent node must be either an ObjectNode or " +
                                            "ArrayNode");

                // The cached child at i is cleared so that getChild(i) is asked for the node
                // afresh, and the event carries that node rather than the one held before the
                // edit.
                parent.clearCachedChild(i);

                final JsonTreeNode nodeAt = parent.getChild(i);
                fireNodesChanged(parent, parent.getPath(), new int[]{i},
                                 new JsonTreeNode[]{nodeAt});
            } catch (final Exception e) {
                log.warn(e.toString(), e);
                CharlesContext.getInstance().error("An error occurred updating the " +
                        "value: " + e.getMessage());
            }
        }
    }
}
