/*
 * Turns the read-only multipart viewer into an editor for either side of a transaction.
 * createViewer parses the body into a MultipartBody, wraps it in an editable model and a tree
 * table with a text field cell editor and a popup menu, and returns all of it as the editor state.
 * applyChanges later re-encodes that body and writes both the bytes and a matching Content-Type
 * back into the transaction.
 */
package com.solsavo.gui.transaction.editors.multipart;

import com.solsavo.gui.lib.tree.CharlesBasicTreeCellRenderer;
import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.lib.treetable.TreeTableModel;
import com.solsavo.gui.lib.treetable.TreeTablePopupListener;
import com.solsavo.gui.transaction.popups.TransactionViewerPopupMenu;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewer2;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewerException;
import com.solsavo.gui.transaction.viewers.multipart.BinaryTransferable;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.lib.MultipartBody;
import com.solsavo.lib.multipart.MultipartEncoder;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.xk72.proxy.Fields;

import java.awt.Color;
import java.awt.Container;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import org.eclipse.jdt.annotation.NonNull;

public class MultipartBodyEditor extends com.solsavo.gui.transaction.viewers.multipart.MultipartBodyViewer {
  /**
   * Editing is offered for every side, with no check on the transaction.
   */
  @Override
  protected final boolean supportsSide(TransactionRecord transaction, @NonNull TransactionSide side) {
    return true;
  }

  /**
   * Stopping any open cell edit first commits typed text into the model, so the encoded bytes
   * include it. encoder.getBytes() runs before setBody, so an encoding failure leaves body and
   * headers as they were; any IOException makes the result false.
   */
  private static boolean updateBodyAndContentType(BinaryTransferable state) {
    TableUtils.stopEditingRecursively((Container)state.getTable());

    MultipartEncoder encoder = new MultipartEncoder(state.getBody());
    try {
      setBody(state.getTransaction(), state.getSide(), encoder.getBytes());

      Fields fields;
      (fields = state.getTransaction().getFields(state.getSide())).removeField("Content-Type");
      fields.addField("Content-Type", encoder.getContentType());
    }
    catch (UnsupportedEncodingException e) {
      return false;
    }
    catch (IOException e) {
      return false;
    }
    return true;
  }

  /**
   * The editor state is the same BinaryTransferable that the viewer builds.
   */
  @Override
  protected final TransactionViewer2 createEditorState(@NonNull TransactionRecord transaction, @NonNull TransactionSide side) {
    return createViewer(transaction, side);
  }

  @Override
  protected final BinaryTransferable createViewer(@NonNull TransactionRecord transaction,  @NonNull TransactionSide side) {
    try {
      Fields fields = transaction.getFields(side);

      InputStream data = getBodyInputStream(transaction, side);

      String contentType = com.xk72.proxy.lib.ContentTypes.getContentType(fields);

      MultipartBody body;
      EditableMultipartTreeTableModel tableModel;
      try {
        body = new MultipartBody(data, contentType);
        tableModel = new EditableMultipartTreeTableModel(body);
      } catch (IOException e) {
        // A parse failure is reported as a TransactionViewerException carrying the cause's
        // message.
        throw new TransactionViewerException("Failed to decode Multipart body: " + e.getMessage());
      }

      JTreeTable table;

      (table = new MultipartBodyEditor$1(this, tableModel)).getTree().setRootVisible(false);
      // The root row is hidden, so handles are shown only when the model reports nested parts.
      table.getTree().setShowsRootHandles(tableModel.hasNestedParts());

      table.addMouseListener(new TreeTablePopupListener(this::showPopupMenu));

      table.getTree().setCellRenderer(new CharlesBasicTreeCellRenderer());
      // Indent the cell editor by the tree's child indentation so the text lines up with the tree column
      UIDefaults uiDefaults;
      Integer leftInset = (Integer)(uiDefaults = UIManager.getDefaults()).get("Tree.leftChildIndent");
      Integer rightInset = (Integer)uiDefaults.get("Tree.rightChildIndent");
      // A missing UI default counts as 0; with a left indent of 7 and a right indent of 13, the
      // editor text starts 20 pixels in.
      int leftI = leftInset == null ? 0 : leftInset;
      int rightI = rightInset == null ? 0 : rightInset;
      JTextField field;
      (field = new JTextField()).setBorder(BorderFactory.createCompoundBorder(new LineBorder(Color.black), new EmptyBorder(0, leftI + rightI, 0, 0)));
      field.setHorizontalAlignment(SwingConstants.LEFT);
      UIUtils.styleTextField(field);
      field.setOpaque(true);
      table.setDefaultEditor(TreeTableModel.class, new DefaultCellEditor(field));

      TableUtils.applyTableStyle(table);
      return new BinaryTransferable(transaction, side, table, body);
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Returns whether encoding and writing succeeded; force is not consulted.
   */
  @Override
  protected final boolean applyChanges(boolean force, @NonNull TransactionViewer2 editorState) {
    return updateBodyAndContentType((BinaryTransferable)editorState);
  }

  @Override
  protected final TransactionViewerPopupMenu createPopupMenu(@NonNull TransactionViewer2 editorState) {
    BinaryTransferable state;
    return new MultipartBodyEditorPopupMenu((state = (BinaryTransferable)editorState).getTransaction(), state.getTable());
  }

  // Rethrows any exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // Erasure makes the cast to T unchecked, so the original throwable propagates as it is; the
    // RuntimeException return type only lets callers write throw sneakyThrow(t), and the method
    // never returns.
    throw (T) thrown;
  }
}
