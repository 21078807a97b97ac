/*
 * Menu action that adds a JSON null as a new property of the chosen object node through its
 * addValue method. The popup builds it only for ObjectNode targets, so the cast holds.
 */
package com.solsavo.gui.transaction.editors.json;

import com.solsavo.gui.transaction.viewers.json.ObjectNode;
import com.solsavo.gui.transaction.viewers.json.JSONNode;

import java.awt.event.ActionEvent;

import org.json.JSONObject;

class JSONEditorPopupMenu$15 extends JSONEditorPopupMenu.JSONEditorAction {
   final JSONNode val$node;
   final JSONEditorPopupMenu this$0;

   JSONEditorPopupMenu$15(final JSONEditorPopupMenu menu, final String title, final JSONNode node) {
      super(title);
      this.val$node = node;
      this.this$0 = menu;
   }

   @Override
   public void doAction(final ActionEvent event) {
      ((ObjectNode)this.val$node).addValue(JSONObject.NULL);
   }
}
