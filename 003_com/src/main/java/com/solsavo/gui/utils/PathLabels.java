/*
 * Builds the text shown for a transaction: its file name, or "/" when the name is empty, with an
 * optional description appended.
 */
package com.solsavo.gui.utils;

import com.solsavo.gui.session.TransactionDescriber;
import com.solsavo.model.Host2;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.PathNode;

public final class PathLabels {

    public static String displayName(TransactionRecord node) {
        String pathName = displayPath(node, false);
        Object description;
        // The path is taken without the parent, so an empty file name shows as "/". A description
        // from TransactionDescriber is added in parentheses, so "index.html" with description
        // "redirect" gives "index.html (redirect)".
        if ((description = TransactionDescriber.describe(node)) != null) {
            return pathName + " (" + description + ")";
        } else {
            return pathName;
        }
    }

    /**
     * A null file name gives "<unknown>"; an empty one is a directory-style path. With
     * showParentPath, a PathNode parent named "images" gives "images/". Every other parent
     * gives "/".
     */
    public static String displayPath(TransactionRecord transaction, boolean showParentPath) {
        String fileName;
        if ((fileName = transaction.getFileName()) != null) {
            if (fileName.length() == 0) {
                if (showParentPath) {
                    ModelNode2 parent;
                    if ((parent = transaction.getParent()) instanceof Host2) {
                        return "/";
                    } else if (parent instanceof PathNode) {
                        return ((PathNode)parent).getName() + "/";
                    } else {
                        return "/";
                    }
                } else {
                    return "/";
                }
            } else {
                return fileName;
            }
        } else {
            return "<unknown>";
        }
    }

}
