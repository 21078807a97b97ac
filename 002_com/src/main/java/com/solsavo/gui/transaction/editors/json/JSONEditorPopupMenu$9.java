/*
 * Menu action that turns a primitive root into an object. It reads the primitive's value, stores
 * it in a new empty ordered object under a key from makeUniqueKey, and installs that object as the
 * model's new root.
 */
package com.solsavo.gui.transaction.editors.json;

import com.solsavo.gui.transaction.viewers.json.JSONTreeTableModel;
import com.solsavo.gui.transaction.viewers.json.PrimitiveValueNode;
import com.solsavo.gui.transaction.viewers.json.JSONNode;

import java.awt.event.ActionEvent;

class JSONEditorPopupMenu$9 extends JSONEditorPopupMenu.JSONEditorAction {
   final JSONNode val$parent;
   final JSONEditorPopupMenu this$0;

   JSONEditorPopupMenu$9(final JSONEditorPopupMenu menu, final String title, final JSONNode parent) {
      super(title);
      this.val$parent = parent;
      this.this$0 = menu;
   }

   @Override
   public void doAction(final ActionEvent event) {
      Object value = ((PrimitiveValueNode)this.val$parent).getValue();
      com.xk72.json.OrderedJsonObject newRoot = JSONEditorPopupMenu.newObject();
      // The key is made unique against the new object's keys, which are still empty at this point.
      newRoot.put(JSONTreeTableModel.makeUniqueKey(null, newRoot.keys()), value);
      ((EditableJSONTreeTableModel)this.this$0.table.getTreeTableModel()).setRoot(newRoot);
   }
}
