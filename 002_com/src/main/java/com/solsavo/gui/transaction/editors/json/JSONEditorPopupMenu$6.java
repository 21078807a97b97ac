/*
 * Menu action that inserts a new empty JSONArray just after the chosen node in its parent, using
 * the node's own insertAfter.
 */
package com.solsavo.gui.transaction.editors.json;

import com.solsavo.gui.transaction.viewers.json.JSONNode;

import java.awt.event.ActionEvent;

class JSONEditorPopupMenu$6 extends JSONEditorPopupMenu.JSONEditorAction {
   final JSONNode val$node;
   final JSONEditorPopupMenu this$0;

   JSONEditorPopupMenu$6(final JSONEditorPopupMenu menu, final String title, final JSONNode node) {
      super(title);
      this.val$node = node;
      this.this$0 = menu;
   }

   @Override
   public void doAction(final ActionEvent event) {
      JSONNode node = this.val$node;
      node.insertAfter(JSONEditorPopupMenu.newArray());
   }
}
