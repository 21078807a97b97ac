/*
 * Tree-table model with the multipart parser as its root and its parts as rows. Each row shows the
 * part's content type, file name and value. Only parser nodes have children, so the tree is one
 * level deep unless a part is itself a parser. hasNestedParts checks one level down for that case
 * so the viewer can decide on expand handles. The value column decodes small bodies as text using
 * charsetFor and shows larger ones as a size.
 */
package com.solsavo.gui.transaction.viewers.multipart;

import com.solsavo.gui.lib.treetable.TreeTableModel;
import com.solsavo.gui.lib.treetable.TreeTableModel;
import com.solsavo.lib.multipart.MultipartPart;
import com.solsavo.lib.multipart.MultipartParser;
import com.solsavo.lib.ConfiguredFormatter;
import com.xk72.proxy.lib.ContentTypeUtils;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class MultipartTreeModel extends TreeTableModel {

    public MultipartTreeModel(MultipartParser body) {
        super(body);
    }

    @Override
    public final int getColumnCount() {
        return 4;
    }

    @Override
    public final Class<?> getColumnClass(int column) {
        switch (column) {
            case 0:
                return TreeTableModel.class;
            default:
                return String.class;
        }
    }

    @Override
    public final String getColumnName(int column) {
        switch (column) {
            case 0:
                return "Part";
            case 1:
                return "Content-Type";
            case 2:
                return "File name";
            case 3:
                return "Value";
            default:
                return null;
        }
    }

    @Override
    public final Object getValueAt(Object node, int column) {
        if (column == 0) {
            return node;
        }
        // Rows that are not parts, such as the parser root, show empty cells after the first
        // column.
        if (!(node instanceof MultipartPart)) {
            return null;
        }
        final MultipartPart part = (MultipartPart) node;
        switch (column) {
            case 1:
                return part.getContentType();
            case 2:
                return part.getFilename();
            case 3:
                final String contentType = part.getContentType();
                // The part value must be a byte array or null; any other type throws
                // ClassCastException.
                final byte[] bytes = (byte[]) part.getValue();
                if (bytes == null) {
                    return null;
                } else if (bytes.length < 1024) {
                    return new String(bytes, charsetFor(contentType));
                } else {
                    return new ConfiguredFormatter().formatBytesDetailed(bytes.length);
                }
        }
        return null;
    }

    /**
     * @return the charset to assume for a part body of the given content type;
     *         the declared charset is used when present, otherwise UTF-8 for
     *         plain text/unknown parts and ISO-8859-1 elsewhere
     */
    protected static Charset charsetFor(String contentType) {
        if (contentType == null) {
            return StandardCharsets.UTF_8;
        }
        final String charsetName = ContentTypeUtils.parseCharset(contentType);
        if (charsetName == null) {
            // A type starting with "text/plain" gets UTF-8, and anything else, such as
            // "image/png", gets ISO-8859-1. The prefix match is case-sensitive.
            return contentType.startsWith("text/plain") ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1;
        }
        // An illegal or unsupported charset name falls back to the default for the type.
        try {
            // IllegalCharsetNameException and UnsupportedCharsetException both extend
            // IllegalArgumentException, so the one catch covers both.
            return Charset.forName(charsetName);
        } catch (IllegalArgumentException e) {
            return contentType.startsWith("text/plain") ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1;
        }
    }

    @Override
    public Object getChild(Object node, int i) {
        // An index outside the part list throws from List.get rather than returning null.
        if (node instanceof MultipartParser) {
            return ((MultipartParser) node).getParts()
                                           .get(i);
        }
        return null;
    }

    @Override
    public int getChildCount(Object node) {
        if (node instanceof MultipartParser) {
            return ((MultipartParser) node).getPartCount();
        }
        return 0;
    }

    /**
     * Looks only one level below the root and stops at the first part that has children.
     */
    public final boolean hasNestedParts() {
        final Object root = getRoot();
        final int childCount = getChildCount(root);
        for (int i = 0; i < childCount; i++) {
            if (getChildCount(getChild(root, i)) > 0) {
                return true;
            }
        }
        return false;
    }

}
