/*
 * Makes the multipart tree model editable and lets its parts be added, removed and reordered, with
 * the parser at the root holding the part list. Each structural change goes through the parser
 * first and fires a tree event only when the parser reports a valid index, so the table redraws
 * just the rows that changed. Cell edits write straight into the MultipartPart behind the row.
 */
package com.solsavo.gui.transaction.editors.multipart;

import com.solsavo.CharlesContext;
import com.solsavo.gui.transaction.viewers.multipart.MultipartTreeModel;
import com.solsavo.gui.utils.FileChooserUtil;
import com.solsavo.lib.ghti.MultipartParser;
import com.solsavo.lib.ghti.MultipartPart;
import com.xk72.util.MimeTypes;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JFileChooser;

import lombok.SneakyThrows;

public class MultipartBodyModel extends MultipartTreeModel {
    
    public MultipartBodyModel(MultipartParser parser) {
        super(parser);
    }
    
    @Override
    public final boolean isEditable(Object node, int column) {
        // Only MultipartPart rows are editable; other nodes, such as the root, are read-only in
        // every column.
        if (!(node instanceof MultipartPart))
            return false;
        switch (column) {
        case 0: // name
        case 1: // contentType
        case 2: // filename
            return true;
        case 3: // value
            // The value column can only be edited for bodies under 1000 bytes: a 999-byte value is
            // editable, a 1000-byte one is not.
            return ((byte[])((MultipartPart)node).getValue()).length < 1000;
        }
        return false;
    }
    
    @Override
    @SneakyThrows
    public final void setValueAt(Object value, Object node, int column) {
        if (!(node instanceof MultipartPart))
            return;
        MultipartPart part = (MultipartPart)node;
        switch (column) {
            case 0: // name
                // Unlike content type and filename, an empty name stays an empty string rather
                // than turning into null.
                part.setName(value == null ? null : value.toString());
                return;
            case 1: // content type
                part.setContentType(nonEmptyString(value));
                return;
            case 2: // filename
                part.setFilename(nonEmptyString(value));
                return;
            case 3: // value
                String valueContentType = part.getContentType();
                String valueString = (String)value;
                // The edited text is encoded with the charset its content type gives, the one
                // getValueAt decodes it with.
                part.setValue(valueString == null ? null : valueString.getBytes(charsetFor(valueContentType)));
                return;
        }
    }
    
    /**
     * Maps null and the empty string to null, so clearing a cell removes the content type or
     * filename; other objects become their toString.
     */
    private static String nonEmptyString(Object obj) {
        String value = obj == null ? null : obj.toString();
        return value == null || value.isEmpty() ? null : value;
    }
    
    public final void moveUp(int row, MultipartPart part) {
        // The parser returns a negative index when it moves nothing, in which case no event fires.
        int newRow = ((MultipartParser)root).moveUp(row);
        if (newRow >= 0) {
            // Both affected rows are reported as changed: the moved part at its new row and
            // whichever child now sits at the old row.
            fireNodesChanged(this, new Object[]{ root }, new int[]{newRow, row}, new Object[]{part, getChild(root, row)});
        }
    }
    
    public final void moveDown(int row, MultipartPart part) {
        int newRow = ((MultipartParser)root).moveDown(row);
        if (newRow >= 0) {
            // Same as moveUp, with the moved part at the higher index and the child now at the old
            // row listed first.
            fireNodesChanged(this, new Object[]{ root }, new int[]{row, newRow}, new Object[]{getChild(root, row), part});
        }
    }
    
    public final void removePart(MultipartPart part) {
        // A negative index means the part was not in the parser's list, so no removal event fires.
        int i = ((MultipartParser)root).removePart(part);
        if (i >= 0) {
            fireNodesRemoved(this, new Object[]{ root }, new int[]{ i }, new Object[]{ part });
        }
    }
    
    public final void addTextPart() {
        // New text parts start with the name "name", the UTF-8 bytes of "value", and no content
        // type or filename.
        int newIndex = ((MultipartParser)root).addPart(new MultipartPart("name", "value".getBytes(StandardCharsets.UTF_8), null, null));
        // The part is read back from the parser at the returned index so the insert event carries
        // the instance the parser holds.
        MultipartPart part = ((MultipartParser)root).getPart(newIndex);
        fireNodesInserted(this, new Object[]{ root }, new int[]{ newIndex }, new Object[]{ part });
    }
    
    public final void addFilePart() {
        JFileChooser fileChooser = FileChooserUtil.getChooser();
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // Cancelling or closing the chooser adds nothing.
        if (fileChooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = fileChooser.getSelectedFile();
        if (!file.isFile()) {
            CharlesContext.getInstance().error("Selected file is not a file.");
            return;
        }
        // The limit is 128,000,000 bytes; larger files are refused because the whole file is read
        // into memory below.
        if (file.length() > 128000000L) {
            CharlesContext.getInstance().error("Selected file exceeds the maximum file size of 128 MB");
            return;
        }
        
        try {
            byte[] bytes = Files.readAllBytes(file.toPath());
            String contentType;
            // The content type is looked up from the file, and the file's name becomes the part's
            // filename.
            contentType = MimeTypes.getInstance().getMimeType(file);
            int newIndex = ((MultipartParser)root).addPart(new MultipartPart("name", bytes, contentType, file.getName()));
            MultipartPart part = ((MultipartParser)root).getPart(newIndex);
            fireNodesInserted(this, new Object[]{ root }, new int[]{ newIndex }, new Object[]{ part });
        } catch (IOException e1) {
            // A read failure is reported and leaves the parts unchanged, since the part is only
            // added after all bytes are read.
            CharlesContext.getInstance().error("Error reading file", "Unexpected error reading content from selected file", e1);
        }
    }
}
