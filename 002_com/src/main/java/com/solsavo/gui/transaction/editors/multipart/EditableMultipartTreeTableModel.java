/*
 * Makes a multipart body shown as a tree table editable: it decides which cells of a part row
 * accept input, writes edited values back into the part, and reorders, removes or adds parts on
 * the root MultipartBody. Each structural change goes to the body first, and the index the body
 * returns both signals success and locates the change in the tree event that follows.
 */
package com.solsavo.gui.transaction.editors.multipart;

import com.solsavo.CharlesContext;
import com.solsavo.gui.utils.FileChooserUtil;
import com.solsavo.lib.MultipartBody;
import com.solsavo.lib.MultipartPart;
import com.xk72.util.MimeTypes;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JFileChooser;

public class EditableMultipartTreeTableModel extends com.solsavo.gui.transaction.viewers.multipart.MultipartTreeTableModel {
  public EditableMultipartTreeTableModel(MultipartBody body) {
    super(body);
  }

  /**
   * Columns 0 to 2 of a part row are always editable, and column 3 only when the content has under
   * 1000 bytes, so 999 bytes can be edited and 1000 cannot.
   */
  @Override
  public final boolean isEditableAt(Object node, int column) {
    // The content column is only editable for small parts
    if (node instanceof MultipartPart && (column == 0 || column == 1 || column == 2 || (column == 3 && ((byte[])((MultipartPart)node).getContent()).length < 1000)))
      return true;
    return false;
  }

  @Override
  public final void setPartValueAt(Object value, Object node, int column) {
    if (node instanceof MultipartPart) {
      MultipartPart part = (MultipartPart)node;
      // Column 0 keeps an empty name as it is, while columns 1 and 2 turn an empty string into
      // null.
      if (column == 0)
        part.setName(value == null ? null : value.toString());
      else if (column == 1)
        part.setFilename(toNullableString(value));
      else if (column == 2)
        part.setCharset(toNullableString(value));
      else if (column == 3) {
        // The text is encoded with the part's current charset, so changing column 2 changes how
        // later content edits are stored.
        String charset = part.getCharset();
        String text = (String)value;

        part.setContent(text == null ? null : text.getBytes(toCharset(charset)));
      }
    }
  }

  private static String toNullableString(Object obj) {
    String value;
    if ((value = obj == null ? null : obj.toString()) == null || value.isEmpty())
      return null;
    return value;
  }

  /**
   * A negative result means nothing moved, so no event fires; otherwise the event reports the part
   * at the returned index and the child now at idx.
   */
  public final void moveUp(int idx, MultipartPart part) {
    int parentIdx;
    if ((parentIdx = ((MultipartBody)root).moveUp(idx)) >= 0)
      fireNodesChanged(this, new Object[] { root }, new int[] { parentIdx, idx }, new Object[] { part, getChild(root, idx) });
  }

  public final void moveDown(int idx, MultipartPart part) {
    int parentIdx;
    if ((parentIdx = ((MultipartBody)root).moveDown(idx)) >= 0)
      fireNodesChanged(this, new Object[] { root }, new int[] { idx, parentIdx }, new Object[] { getChild(root, idx), part });
  }

  public final void deletePart(MultipartPart part) {
    int idx;
    if ((idx = ((MultipartBody)root).remove(part)) >= 0)
      fireNodesRemoved(this, new Object[] { root }, new int[] { idx }, new Object[] { part });
  }

  /**
   * The index returned by add is used to read the new part back for the insert event.
   */
  public final void addTextPart() {
    int index;
    index = ((MultipartBody)root).add(new MultipartPart("name", "value".getBytes(StandardCharsets.UTF_8), null, null));
    MultipartPart part = ((MultipartBody)root).getPart(index);
    fireNodesInserted(this, new Object[] { root }, new int[] { index }, new Object[] { part });
  }

  public final void addFilePart() {
    JFileChooser chooser;
    (chooser = FileChooserUtil.getChooser()).setFileSelectionMode(JFileChooser.FILES_ONLY);

    if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION)
      return;

    File selectedFile = chooser.getSelectedFile();
    if (!selectedFile.isFile()) {
      CharlesContext.getInstance().error("Selected file is not a file.");
      return;
    }
    // Only lengths above 128,000,000 bytes are refused, so a file of exactly that size is still
    // read.
    if (selectedFile.length() > 128000000L /* 128 MB */) {
      CharlesContext.getInstance().error("Selected file exceeds the maximum file size of 128 MB");
      return;
    }

    try {
      byte[] data = Files.readAllBytes(selectedFile.toPath());
      // The part is added without a charset, like a new text part.
      String charset = null;
      int index = ((MultipartBody)root).add(new MultipartPart("name", data, charset, selectedFile.getName()));
      MultipartPart part = ((MultipartBody)root).getPart(index);
      fireNodesInserted(this, new Object[] { root }, new int[] { index }, new Object[] { part });
    } catch (IOException ex) {
      CharlesContext.getInstance().error("Error reading file", "Unexpected error reading content from selected file", ex);
    }
  }
}
