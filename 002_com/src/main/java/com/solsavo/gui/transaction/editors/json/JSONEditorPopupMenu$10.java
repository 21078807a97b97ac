/*
 * Menu action that turns a primitive root into an array. It reads the primitive's value, places it
 * as the only element of a new empty array and installs that array as the model's new root.
 */
package com.solsavo.gui.transaction.editors.json;

import com.solsavo.gui.transaction.viewers.json.PrimitiveValueNode;
import com.solsavo.gui.transaction.viewers.json.JSONNode;

import java.awt.event.ActionEvent;

import org.json.JSONArray;

class JSONEditorPopupMenu$10 extends JSONEditorPopupMenu.JSONEditorAction {
   final JSONNode val$parent;
   final JSONEditorPopupMenu this$0;

   JSONEditorPopupMenu$10(final JSONEditorPopupMenu menu, final String title, final JSONNode parent) {
      super(title);
      this.val$parent = parent;
      this.this$0 = menu;
   }

   @Override
   public void doAction(final ActionEvent event) {
      Object value = ((PrimitiveValueNode)this.val$parent).getValue();
      JSONArray newRoot = JSONEditorPopupMenu.newArray();
      // Putting at index 0 of an empty array makes the value its first element, so a root of 5
      // becomes [5].
      newRoot.put(0, value);
      ((EditableJSONTreeTableModel)this.this$0.table.getTreeTableModel()).setRoot(newRoot);
   }
}
