/*
 * Menu action that removes the chosen node by calling its delete method. The popup builds it only
 * when a row was clicked and that row's parent is not a primitive.
 */
package com.solsavo.gui.transaction.editors.json;

import com.solsavo.gui.transaction.viewers.json.JSONNode;

import java.awt.event.ActionEvent;

class JSONEditorPopupMenu$11 extends JSONEditorPopupMenu.JSONEditorAction {
   final JSONNode val$node;
   final JSONEditorPopupMenu this$0;

   JSONEditorPopupMenu$11(final JSONEditorPopupMenu menu, final String title, final JSONNode node) {
      super(title);
      this.val$node = node;
      this.this$0 = menu;
   }

   @Override
   public void doAction(final ActionEvent event) {
      this.val$node.delete();
   }
}
