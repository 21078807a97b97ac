/*
 * Menu action that adds a JSON null as a new element of the chosen array node through its addValue
 * method. The cast holds because the popup builds this action only for ArrayNode targets.
 */
package com.solsavo.gui.transaction.editors.json;

import com.solsavo.gui.transaction.viewers.json.ArrayNode;
import com.solsavo.gui.transaction.viewers.json.JSONNode;

import java.awt.event.ActionEvent;

import org.json.JSONObject;

class JSONEditorPopupMenu$12 extends JSONEditorPopupMenu.JSONEditorAction {
   final JSONNode val$node;
   final JSONEditorPopupMenu this$0;

   JSONEditorPopupMenu$12(final JSONEditorPopupMenu menu, final String title, final JSONNode node) {
      super(title);
      this.val$node = node;
      this.this$0 = menu;
   }

   @Override
   public void doAction(final ActionEvent event) {
      ((ArrayNode)this.val$node).addValue(JSONObject.NULL);
   }
}
