/*
 * Makes a parsed multipart body editable through the tree table. Cells in columns 0 to 3 set each
 * part's name, content type, filename and value. Structural changes are made on the
 * MultipartParser held as root. A tree-model event then tells the table which rows were inserted,
 * removed or swapped. Text is turned into bytes with the charset chosen for the part's content
 * type.
 */
package com.solsavo.gui.transaction.editors.multipart;

import com.solsavo.CharlesContext;
import com.solsavo.gui.transaction.viewers.multipart.MultipartTreeModel;
import com.solsavo.gui.utils.FileChooserUtil;
import com.solsavo.lib.multipart.MultipartParser;
import com.solsavo.lib.multipart.MultipartPart;
import com.xk72.util.MimeTypes;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JFileChooser;

/**
 * Tree model that makes the multipart body editable. The root is the MultipartParser and each part
 * is a child row.
 */
public class MultipartBodyTreeModel extends MultipartTreeModel {

    public MultipartBodyTreeModel(final MultipartParser body) {
        super(body);
    }

    @Override
    public final boolean isCellEditable(final Object node, final int column) {
        // Only part rows are editable. The value column is editable only below 1000 bytes: a
        // 999-byte value can be edited, a 1000-byte one cannot.
        if (node instanceof MultipartPart && (column == 0 || column == 1 || column == 2 || (column == 3 && ((byte[]) ((MultipartPart) node).getValue()).length < 1000))) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final void setValueAt(final Object aValue, final Object node, final int column) {
        if (node instanceof final MultipartPart part) {
            if (column == 0) {
                // A null name stays null and an empty name is kept. Content type and filename turn
                // empty text into null.
                part.setName(aValue == null ? null : aValue.toString());
            } else if (column == 1) {
                part.setContentType(toNonEmptyString(aValue));
            } else if (column == 2) {
                part.setFilename(toNonEmptyString(aValue));
            } else if (column == 3) {
                final String contentType = part.getContentType();
                final String value = (String) aValue;
                try {
                    // The new text is encoded with the charset that charsetFor picks for the
                    // part's current content type.
                    part.setValue(value == null ? null : value.getBytes(charsetFor(contentType).name()));
                } catch (final UnsupportedEncodingException e) {
                    throw sneakyThrow(e);
                }
            }
        }
    }

    /**
     * Maps null and "" to null and leaves other text unchanged. For example, "" gives null and "a"
     * gives "a".
     */
    private static String toNonEmptyString(final Object o) {
        String s = o == null ? null : o.toString();
        if (s != null && s.isEmpty()) {
            s = null;
        }
        return s;
    }

    public final void insertPart(final int position, final MultipartPart part) {
        // moveUp returns the part's new index, or a negative value when nothing moved. The event
        // then covers both swapped rows: the moved part at its new index, and whichever part now
        // sits at the old one.
        final int newPosition = ((MultipartParser) root).moveUp(position);
        if (newPosition >= 0) {
            fireNodesChanged(this, new Object[]{root}, new int[]{
                    newPosition, position
            }, new Object[]{
                    part, getChild(root, position)
            });
        }
    }

    public final void replacePart(final int position, final MultipartPart part) {
        // Mirrors insertPart, but uses moveDown, so the moved part ends up at newPosition below
        // its old row.
        final int newPosition = ((MultipartParser) root).moveDown(position);
        if (newPosition >= 0) {
            fireNodesChanged(this, new Object[]{root}, new int[]{
                    position, newPosition
            }, new Object[]{
                    getChild(root, position), part
            });
        }
    }

    public final void removePart(final MultipartPart part) {
        // A negative index means the part was not found, so no event is fired.
        final int index = ((MultipartParser) root).removePart(part);
        if (index >= 0) {
            fireNodesRemoved(this, new Object[]{root}, new int[]{index}, new Object[]{part});
        }
    }

    public final void addTextPart() {
        // A new text part gets the name "name", the UTF-8 bytes of "value", and no content type or
        // filename. It is read back by index so the event carries the stored part.
        final int index = ((MultipartParser) root).addPart(new MultipartPart("name", "value".getBytes(StandardCharsets.UTF_8), null, null));
        final MultipartPart part = ((MultipartParser) root).getPart(index);
        fireNodesInserted(this, new Object[]{root}, new int[]{index}, new Object[]{part});
    }

    public final void addFilePart() {
        final JFileChooser fileChooser = FileChooserUtil.getChooser();
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        final int result = fileChooser.showOpenDialog(null);
        if (result == JFileChooser.APPROVE_OPTION) {
            final File file = fileChooser.getSelectedFile();
            if (!file.isFile()) {
                CharlesContext.getInstance().error("Selected file is not a file.");
            } else if (file.length() > 128_000_000) { // 128 MB
                CharlesContext.getInstance().error("Selected file exceeds the maximum file size of 128 MB");
            } else {
                try {
                    final byte[] data = Files.readAllBytes(file.toPath());
                    // The content type comes from the file's MIME type and the filename from the
                    // file itself.
                    final String type = MimeTypes.getInstance().getMimeType(file);
                    final int index = ((MultipartParser) root).addPart(new MultipartPart("name", data, type, file.getName()));
                    final MultipartPart part = ((MultipartParser) root).getPart(index);
                    fireNodesInserted(this, new Object[]{root}, new int[]{index}, new Object[]{part});
                } catch (final IOException e) {
                    // On a read failure an error is reported and no part is added.
                    CharlesContext.getInstance().error("Error reading file", "Unexpected error reading content from selected file", e);
                }
            }
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
