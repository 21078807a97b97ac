/*
 * Builds the right-click menu of the protobuf editor tree table. prepare finds the node under the
 * pointer, falling back to the tree root, adds actions chosen by the node's type and state, and
 * then calls the inherited prepare. Each action calls a method on the node or on its parent only
 * when it is selected, so the menu itself holds no edit state. Repeated containers get add and
 * clear, messages get add entry and clear, list and value nodes get insert, delete or clear items
 * depending on what the node reports, and unknown-field nodes clear through a list parent.
 */
package com.solsavo.gui.transaction.editors.protobuf;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.Strings_;
import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.transaction.popups.TransactionViewerPopupMenu;
import com.solsavo.gui.transaction.viewers.protobuf.AbstractViewerNode;
import com.solsavo.gui.transaction.viewers.protobuf.ListNode;
import com.solsavo.gui.transaction.viewers.protobuf.ProtobufMessageNode;
import com.solsavo.gui.transaction.viewers.protobuf.ProtobufRepeatedNode;
import com.solsavo.gui.transaction.viewers.protobuf.ProtobufValueNode;
import com.solsavo.gui.transaction.viewers.protobuf.UnknownFieldsNode;
import com.solsavo.gui.transaction.viewers.protobuf.ViewerNode;
import com.solsavo.model.TransactionRecord;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTable;

import org.eclipse.jdt.annotation.NonNull;

public class ProtocolBuffersEditorPopupMenu extends TransactionViewerPopupMenu
{

    public ProtocolBuffersEditorPopupMenu(@NonNull TransactionRecord transactionRecord)
    {
        super(transactionRecord);
    }

    @Override
    protected void prepare(Component component, int x, int y)
    {
        if (component instanceof JTable)
        {
            // The component is used as a JTreeTable because its getTreeTableModel is needed for
            // the root fallback below.
            JTreeTable treeTable = (JTreeTable) component;
            Point p = new Point(x, y);
            // Column 0 of the row under the click holds the tree node for that row.
            ViewerNode clickedNode = (ViewerNode) treeTable.getValueAt(treeTable.rowAtPoint(p), 0);
            // When no node is found at the point, the root is used so that a menu for the whole
            // tree is still built.
            if (clickedNode == null)
            {
                clickedNode = (ViewerNode) treeTable.getTreeTableModel().getRoot();
            }
            // final copy so the actions below can capture it
            ViewerNode node = clickedNode;

            // Branches are tried in this order and only the first match adds items, so a node that
            // is an instance of several of these types gets the menu of the earliest one.
            if (node instanceof ProtobufRepeatedNode)
            {
                add(new AbstractAction(BundleUtils.getString(Strings_.LABEL_ADDREPEAT))
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        ((ProtobufRepeatedNode) node).addRepeat();
                    }
                });
                add(new AbstractAction(BundleUtils.getString(Strings_.LABEL_CLEAR))
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        ((ProtobufRepeatedNode) node).clear();
                    }
                });
                // The separator splits these items from whatever the inherited prepare adds after
                // them.
                addSeparator();
            }
            else if (node instanceof ProtobufMessageNode)
            {
                add(new AbstractAction(BundleUtils.getString(Strings_.LABEL_ADDENTRY))
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        ((ProtobufMessageNode) node).addEntry();
                    }
                });
                add(new AbstractAction(BundleUtils.getString(Strings_.LABEL_CLEAR))
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        ((ProtobufMessageNode) node).clear();
                    }
                });
                addSeparator();
            }
            else if (node instanceof ListNode)
            {
                ListNode listNode = (ListNode) node;
                // sep records whether any item was added, so at most one separator follows this
                // group and none appears when the node offers no action.
                boolean sep = false;
                if (listNode.isRepeated())
                {
                    add(new AbstractAction(BundleUtils.getString(Strings_.LABEL_INSERTBEFORE))
                    {
                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            listNode.insertBefore();
                        }
                    });
                    add(new AbstractAction(BundleUtils.getString(Strings_.LABEL_INSERTAFTER))
                    {
                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            listNode.insertAfter();
                        }
                    });
                    // Removing a repeat goes through the parent, which is cast to
                    // ProtobufRepeatedNode only when the action runs, not when the menu is built.
                    add(new AbstractAction(BundleUtils.getString(Strings_.LABEL_DELETEREPEAT))
                    {
                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            ((ProtobufRepeatedNode) listNode.getParent()).removeRepeat(listNode);
                        }
                    });
                    sep = true;
                }
                // The checks from here on are independent, so one list node can show several
                // groups; for example a repeated list node that also has unknown fields gets both
                // the insert and delete items and the clear unknown fields item.
                if (listNode.canDeleteEntry())
                {
                    // Entry deletion likewise goes through the parent, cast to ProtobufMessageNode
                    // when the action runs.
                    add(new AbstractAction(BundleUtils.getString(Strings_.LABEL_DELETEENTRY))
                    {
                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            ((ProtobufMessageNode) listNode.getParent()).removeEntry(listNode);
                        }
                    });
                    sep = true;
                }
                if (listNode.hasUnknownFields())
                {
                    add(new AbstractAction(BundleUtils.getString(Strings_.LABEL_CLEARUNKNOWNFIELDS))
                    {
                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            listNode.clearUnknownFields();
                        }
                    });
                    sep = true;
                }
                if (listNode.canClearMessage())
                {
                    add(new AbstractAction(BundleUtils.getString(Strings_.LABEL_CLEARENTIREMESSAGE))
                    {
                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            listNode.clear();
                        }
                    });
                    sep = true;
                }
                if (sep)
                {
                    addSeparator();
                }
            }
            else if (node instanceof ProtobufValueNode)
            {
                ProtobufValueNode valueNode = (ProtobufValueNode) node;
                // Only one group is offered: a repeated value gets insert and delete items, an
                // entry gets delete entry, and any other value gets a clear item only when
                // canClearValue allows it.
                if (valueNode.isRepeated())
                {
                    add(new AbstractAction(BundleUtils.getString(Strings_.LABEL_INSERTBEFORE))
                    {
                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            valueNode.insertBefore();
                        }
                    });
                    add(new AbstractAction(BundleUtils.getString(Strings_.LABEL_INSERTAFTER))
                    {
                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            valueNode.insertAfter();
                        }
                    });
                    add(new AbstractAction(BundleUtils.getString(Strings_.LABEL_DELETEREPEAT))
                    {
                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            // For a repeated value, the delete item calls clear on the value node
                            // itself instead of going through a parent.
                            valueNode.clear();
                        }
                    });
                    addSeparator();
                }
                else if (valueNode.isEntry())
                {
                    add(new AbstractAction(BundleUtils.getString(Strings_.LABEL_DELETEENTRY))
                    {
                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            ((ProtobufMessageNode) valueNode.getParent()).removeEntry(valueNode);
                        }
                    });
                    addSeparator();
                }
                else if (valueNode.canClearValue())
                {
                    add(new AbstractAction(BundleUtils.getString(Strings_.LABEL_CLEARVALUE))
                    {
                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            valueNode.clear();
                        }
                    });
                    addSeparator();
                }
            }
            else if (node instanceof UnknownFieldsNode)
            {
                UnknownFieldsNode n = (UnknownFieldsNode) node;
                AbstractViewerNode parent = n.getParent();
                // Unknown fields are cleared through their parent, so the item is offered only
                // when that parent is a ListNode; otherwise nothing is added for this node.
                if (parent != null && parent instanceof ListNode)
                {
                    add(new AbstractAction(BundleUtils.getString(Strings_.LABEL_CLEARUNKNOWNFIELDS))
                    {
                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            ((ListNode) parent).clearUnknownFields();
                        }
                    });
                    addSeparator();
                }
            }
        }
        // The inherited items are added after the node-specific ones, and also when the component
        // is not a table and nothing was added above.
        super.prepare(component, x, y);
    }
}
