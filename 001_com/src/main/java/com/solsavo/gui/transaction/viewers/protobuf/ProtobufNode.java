/*
 * Operations children call on their parent node so edits propagate upward: dirty marking, field
 * changes, summaries, oneof clearing.
 */
package com.solsavo.gui.transaction.viewers.protobuf;

import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.Descriptors.OneofDescriptor;

public interface ProtobufNode extends TreeNode2 {
    void markDirty();
    
    void fieldChanged(FieldDescriptor descriptor);
    
    void refreshSummary();
    
    void clearOneofSiblings(OneofDescriptor oneof, FieldDescriptor field);
}
