/*
 * Menu action that inserts a JSON null just before the chosen node in its parent, giving the user
 * a primitive slot to edit afterwards.
 */
package com.solsavo.gui.transaction.editors.json;

import com.solsavo.gui.transaction.viewers.json.JSONNode;

import java.awt.event.ActionEvent;

import org.json.JSONObject;

class JSONEditorPopupMenu$1 extends JSONEditorPopupMenu.JSONEditorAction {
   final JSONNode val$node;
   final JSONEditorPopupMenu this$0;

   JSONEditorPopupMenu$1(final JSONEditorPopupMenu menu, final String title, final JSONNode node) {
      super(title);
      this.val$node = node;
      this.this$0 = menu;
   }

   @Override
   public void doAction(final ActionEvent event) {
      this.val$node.insertBefore(JSONObject.NULL);
   }
}
