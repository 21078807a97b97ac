/*
 * Carries what URLEncodedBodyEditor needs between building and applying an editor: the base
 * transaction and side, the form table, and the parser that the table edits. The constructor also
 * installs the panel holding the table as the editor panel.
 */
package com.solsavo.gui.transaction.editors.urlencoded;

import com.solsavo.gui.transaction.editing.BaseEditorState;
import com.solsavo.lib.UrlEncodedParser;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;

import javax.swing.JPanel;
import javax.swing.JTable;

import org.eclipse.jdt.annotation.NonNull;

class URLEncodedEditorState extends BaseEditorState {

  private final @NonNull JTable table;
  /**
   * The same parser the table model was built on; applyEditor turns it back into the body.
   */
  private final @NonNull UrlEncodedParser parser;

  URLEncodedEditorState(@NonNull TransactionRecord transaction, TransactionSide side, @NonNull JTable table, @NonNull UrlEncodedParser parser, JPanel jp) {
    super(transaction, side, table);
    this.table = table;
    this.parser = parser;

    setEditorPanel(jp);
  }

  public final JTable getTable() {
    return table;
  }

  public final UrlEncodedParser getParser() {
    return parser;
  }

}
