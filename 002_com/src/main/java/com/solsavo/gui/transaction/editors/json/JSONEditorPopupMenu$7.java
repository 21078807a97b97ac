/*
 * Menu action that moves the chosen array element one place up. The popup builds it only for array
 * elements whose index is not 0.
 */
package com.solsavo.gui.transaction.editors.json;

import com.solsavo.gui.transaction.viewers.json.JSONNode;

import java.awt.event.ActionEvent;

class JSONEditorPopupMenu$7 extends JSONEditorPopupMenu.JSONEditorAction {
   final JSONNode val$node;
   final JSONEditorPopupMenu this$0;

   JSONEditorPopupMenu$7(final JSONEditorPopupMenu menu, final String title, final JSONNode node) {
      super(title);
      this.val$node = node;
      this.this$0 = menu;
   }

   @Override
   public void doAction(final ActionEvent event) {
      this.val$node.moveUp();
   }
}
