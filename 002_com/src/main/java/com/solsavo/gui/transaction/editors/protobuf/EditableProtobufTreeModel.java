/*
 * Makes the protobuf tree table editable for values and field names: isEditable decides which
 * cells accept edits, and setValueAt applies them to the nodes. A value edit in column 2 is passed
 * to the node as a string. A name edit in column 0 first renames the field in the parent message's
 * descriptor, then renames the node, then calls beginUpdate and addField on the parent message
 * with the node's field descriptor. Failures are reported through CharlesContext instead of being
 * thrown to the table.
 */
package com.solsavo.gui.transaction.editors.protobuf;

import com.solsavo.CharlesContext;
import com.solsavo.gui.transaction.viewers.protobuf.ListNode;
import com.solsavo.gui.transaction.viewers.protobuf.ProtobufMessageNode;
import com.solsavo.gui.transaction.viewers.protobuf.ProtobufParseResult;
import com.solsavo.gui.transaction.viewers.protobuf.ProtobufTreeModel;
import com.solsavo.gui.transaction.viewers.protobuf.ProtobufValueNode;

public final class EditableProtobufTreeModel extends ProtobufTreeModel
{
    public EditableProtobufTreeModel(ProtobufParseResult protobufParseResult)
    {
        super(protobufParseResult, false);
    }

    /**
     * Column 2 holds values and column 0 holds names. Any value node may have its value edited,
     * but a name is editable only for value nodes that are entries or for list nodes whose
     * canDeleteEntry is true; all other cells refuse edits.
     */
    @Override
    public final boolean isEditable(Object obj, int column)
    {
        if (obj instanceof ProtobufValueNode && column == 2) return true;
        if (obj instanceof ProtobufValueNode && ((ProtobufValueNode) obj).isEntry() && column == 0) return true;
        if (obj instanceof ListNode && ((ListNode) obj).canDeleteEntry() && column == 0) return true;
        return false;
    }

    @Override
    public final void setValueAt(Object obj, Object node, int column)
    {
        if (node instanceof ProtobufValueNode)
        {
            if (column == 0)
            {
                try
                {
                    // The parent is cast to a message node; if it is not one, the
                    // ClassCastException is caught below and reported like any other failure.
                    ProtobufMessageNode protobufMessageNode = (ProtobufMessageNode) ((ProtobufValueNode) node).getParent();
                    // The descriptor rename runs before setName, so if it throws, the node keeps
                    // its old name and the parent is left untouched.
                    com.lanrolia.protobuf.DescriptorEditor.renameField(protobufMessageNode.getMessage().getDescriptorForType(), (String) obj);
                    ((ProtobufValueNode) node).setName((String) obj);
                    protobufMessageNode.beginUpdate();
                    protobufMessageNode.addField(((ProtobufValueNode) node).getFieldDescriptor());
                }
                catch (Exception e)
                {
                    CharlesContext.getInstance().error("An error occurred updating the key value: " + e.getMessage());
                }
            }
            if (column == 2)
            {
                try
                {
                    ((ProtobufValueNode) node).setValue((String) obj);
                }
                catch (Exception e)
                {
                    CharlesContext.getInstance().error("An error occurred updating the value: " + e.getMessage());
                }
            }
        }

        // List nodes accept only name edits here, and canDeleteEntry is not tested again because
        // isEditable already tests it for column 0.
        if (node instanceof ListNode)
        {
            if (column == 0)
            {
                try
                {
                    ProtobufMessageNode protobufMessageNode = (ProtobufMessageNode) ((ListNode) node).getParent();
                    com.lanrolia.protobuf.DescriptorEditor.renameField(protobufMessageNode.getMessage().getDescriptorForType(), (String) obj);
                    ((ListNode) node).setName((String) obj);
                    protobufMessageNode.beginUpdate();
                    protobufMessageNode.addField(((ListNode) node).getFieldDescriptor());
                }
                catch (Exception e)
                {
                    CharlesContext.getInstance().error("An error occurred updating the key value: " + e.getMessage());
                }
            }
        }
    }
}
