/*
 * Builds the right-click menu for the JSON editor tree table. prepare finds the node under the
 * cursor and its parent, falling back to the root when the click misses every row or comes from
 * another component. From those two nodes it adds entries for adding, inserting, moving,
 * converting and deleting. Each entry is an anonymous JSONEditorAction that changes the tree nodes
 * directly. JSONEditorAction reports any JSONException through CharlesContext instead of letting
 * it escape the Swing event handler.
 */
package com.solsavo.gui.transaction.editors.json;

import com.solsavo.CharlesContext;
import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.transaction.popups.TransactionViewerPopupMenu;
import com.solsavo.gui.transaction.viewers.json.JSONArrayNode;
import com.solsavo.gui.transaction.viewers.json.PrimitiveValueNode;
import com.solsavo.gui.transaction.viewers.json.JsonObjectNode;
import com.solsavo.gui.transaction.viewers.json.JsonTreeNode;
import com.solsavo.gui.transaction.viewers.json.JSONTreeTableModel;
import com.solsavo.model.TransactionRecord;
import com.xk72.json.OrderedJsonObject;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenu;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONEditorPopupMenu extends TransactionViewerPopupMenu {
    /**
     * The table is used both to hit-test rows and to reach the tree model's current root.
     */
    final JTreeTable table;

    public JSONEditorPopupMenu(final TransactionRecord exchange, final JTreeTable table) {
        super(exchange);

        this.table = table;
    }

    @Override
    protected void prepare(final Component component, final int x, final int y) {
        // The root is read again on every prepare, so after a convert action calls setRoot the
        // next menu reflects the new root.
        final JsonTreeNode root = (JsonTreeNode) table.getTree().getModel().getRoot();
        final JsonTreeNode data;
        final JsonTreeNode parent;

        // Only clicks on the table itself are resolved to a row; any other component is treated
        // like a click on empty space.
        if (component == table) {
            final Point p = new Point(x, y);

            // rowAtPoint gives -1 below the last row, which leaves data null and parent set to the
            // root.
            final int row = table.rowAtPoint(p);

            if (row >= 0) {
                // Column 0 holds the tree node itself, so its value is cast straight to
                // JsonTreeNode.
                data = (JsonTreeNode) table.getValueAt(row, 0);
                parent = data.getParent();
            } else {
                data = null;
                parent = root;
            }
        } else {
            data = null;
            parent = root;
        }

        // This fires both for a click on empty space and for a click on a direct child of the
        // root; addNewElementMenu adds nothing unless the root is an array or an object node.
        if (parent == root) addNewElementMenu("Add Top-Level", root);

        // When data is null the instanceof tests in addNewElementMenu fail, so nothing is added.
        // For example, clicking a nested object row gives "Add Property", while clicking empty
        // space gives only the top-level entry.
        addNewElementMenu("Add", data);

        // Insertion needs a clicked node that sits inside a container; under a primitive root
        // there are no siblings to insert beside.
        if (data != null && (parent instanceof JSONArrayNode || parent instanceof JsonObjectNode)) {
            final JMenu before = new JMenu("Insert Before");
            before.add(new JSONEditorAction("New Primitive") {
                @Override
                public void doAction(final ActionEvent e) {
                    // A new primitive starts as JSONObject.NULL, and the user then edits it
                    // through the value column.
                    data.setInParent(JSONObject.NULL);
                }
            });

            before.add(new JSONEditorAction("New Object") {
                @Override
                public void doAction(final ActionEvent e) {
                    data.setInParent(newOrderedObject());
                }
            });

            before.add(new JSONEditorAction("New Array") {
                @Override
                public void doAction(final ActionEvent e) {
                    data.setInParent(newJSONArray());
                }
            });
            add(before);

            final JMenu after = new JMenu("Insert After");
            after.add(new JSONEditorAction("New Primitive") {
                @Override
                public void doAction(final ActionEvent e) {
                    data.insertValueAfter(JSONObject.NULL);
                }
            });

            after.add(new JSONEditorAction("New Object") {
                @Override
                public void doAction(final ActionEvent e) {
                    data.insertValueAfter(newOrderedObject());
                }
            });

            after.add(new JSONEditorAction("New Array") {
                @Override
                public void doAction(final ActionEvent e) {
                    data.insertValueAfter(newJSONArray());
                }
            });
            add(after);
        }

        // can reorder array elements up and down
        if (data != null && parent instanceof JSONArrayNode) {
            // For an array of 3 elements, index 0 gets no Move Up, and index 2 gets no Move Down
            // because 2 + 1 equals the child count of 3. A one-element array offers neither.
            if (data.getIndex() != 0) {
                add(new JSONEditorAction("Move Up") {
                    @Override
                    public void doAction(final ActionEvent e) {
                        data.moveUp();
                    }
                });
            }

            if (data.getIndex() + 1 != parent.getChildCount()) {
                add(new JSONEditorAction("Move Down") {
                    @Override
                    public void doAction(final ActionEvent e) {
                        data.moveDown();
                    }
                });
            }
        }

        // A primitive parent means the whole document is a single value, so Delete is not offered;
        // instead the value can be wrapped in a new root container.
        if (parent instanceof PrimitiveValueNode) {
            add(new JSONEditorAction("Convert to Object") {
                @Override
                public void doAction(final ActionEvent e) {
                    final Object value = ((PrimitiveValueNode) parent).getValue();
                    final JSONObject o = newOrderedObject();
                    // uniqueName is given the keys of the still-empty object to choose the single
                    // key. setRoot then replaces the model's entire root.
                    o.put(JSONTreeTableModel.uniqueName(null, o.keys()), value);
                    ((EditableJSONTreeTableModel) table.getTreeTableModel()).setRoot(o);
                }
            });

            add(new JSONEditorAction("Convert to Array") {
                @Override
                public void doAction(final ActionEvent e) {
                    final Object value = ((PrimitiveValueNode) parent).getValue();
                    final JSONArray a = newJSONArray();
                    // The old value becomes element 0 of the new root array.
                    a.put(0, value);
                    ((EditableJSONTreeTableModel) table.getTreeTableModel()).setRoot(a);
                }
            });
        } else if (data != null) {
            // Every clicked node outside a primitive holder can be deleted.
            add(new JSONEditorAction("Delete") {
                @Override
                public void doAction(final ActionEvent e) {
                    data.remove();
                }
            });
        }
    }

    /**
     * Adds a submenu only for array or object nodes; null and other nodes are ignored. The label
     * ends in " Element" for arrays and " Property" for objects.
     */
    private void addNewElementMenu(final String label, final JsonTreeNode data) {
        if (data instanceof JSONArrayNode) {
            final JMenu menu = new JMenu(label + " Element");
            menu.add(new JSONEditorAction("New Primitive") {
                @Override
                public void doAction(final ActionEvent e) {
                    ((JSONArrayNode) data).append(JSONObject.NULL);
                }
            });
            menu.add(new JSONEditorAction("New Object") {
                @Override
                public void doAction(final ActionEvent e) {
                    ((JSONArrayNode) data).append(newOrderedObject());
                }
            });
            menu.add(new JSONEditorAction("New Array") {
                @Override
                public void doAction(final ActionEvent e) {
                    ((JSONArrayNode) data).append(newJSONArray());
                }
            });
            add(menu);
        } else if (data instanceof JsonObjectNode) {
            final JMenu menu = new JMenu(label + " Property");
            menu.add(new JSONEditorAction("New Primitive") {
                @Override
                public void doAction(final ActionEvent e) {
                    ((JsonObjectNode) data).addProperty(JSONObject.NULL);
                }
            });
            menu.add(new JSONEditorAction("New Object") {
                @Override
                public void doAction(final ActionEvent e) {
                    ((JsonObjectNode) data).addProperty(newOrderedObject());
                }
            });
            menu.add(new JSONEditorAction("New Array") {
                @Override
                public void doAction(final ActionEvent e) {
                    ((JsonObjectNode) data).addProperty(newJSONArray());
                }
            });
            add(menu);
        }
    }

    /**
     * Every new object created from this menu is an OrderedJsonObject made here.
     */
    static OrderedJsonObject newOrderedObject() {
        return new OrderedJsonObject();
    }

    static JSONArray newJSONArray() {
        return new JSONArray();
    }

    /**
     * Subclasses implement doAction; actionPerformed wraps it so that only JSONException is caught
     * and shown, and any other exception propagates.
     */
    public abstract static class JSONEditorAction extends AbstractAction {

        public JSONEditorAction(final String text) {
            super(text);
        }

        public abstract void doAction(ActionEvent e);

        @Override
        public void actionPerformed(final ActionEvent e) {
            try {
                doAction(e);
            } catch (final JSONException ex) {
                CharlesContext.getInstance().error(ex);
            }
        }
    }
}
