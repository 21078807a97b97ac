/*
 * A popup menu action bound to one editable model; choosing it runs the model's file part flow,
 * which opens a chooser and may add the picked file as a part.
 */
package com.solsavo.gui.transaction.editors.multipart;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;

class MultipartBodyEditorPopupMenu$2 extends AbstractAction {
  final EditableMultipartTreeTableModel val$model;
  final MultipartBodyEditorPopupMenu this$0;

  MultipartBodyEditorPopupMenu$2(MultipartBodyEditorPopupMenu menu, String name, EditableMultipartTreeTableModel model) {
    super(name);
    this.val$model = model;
    Objects.requireNonNull(menu);
    this.this$0 = menu;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    this.val$model.addFilePart();
  }
}
