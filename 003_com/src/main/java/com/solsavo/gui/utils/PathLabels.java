package com.solsavo.gui.utils;

import com.solsavo.gui.session.TransactionDescriber;
import com.solsavo.model.HostNode;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.RecordedTransaction;
import com.solsavo.model.ResourceNode;

public final class PathLabels {

    /**
     * Appends any describer text in parentheses, e.g. "index.html (x)".
     */
    public static String displayName(RecordedTransaction node) {
        String pathName = displayPath(node, false);
        Object description;
        if ((description = TransactionDescriber.describe(node)) != null) {
            return pathName + " (" + description + ")";
        } else {
            return pathName;
        }
    }

    /**
     * A null file name gives "<unknown>"; an empty one is a directory-style path. With
     * showParentPath, a ResourceNode parent named "images" gives "images/". Every other parent
     * gives "/".
     */
    public static String displayPath(RecordedTransaction transaction, boolean showParentPath) {
        String fileName;
        if ((fileName = transaction.getFileName()) != null) {
            if (fileName.length() == 0) {
                if (showParentPath) {
                    ModelNode2 parent;
                    if ((parent = transaction.getParent()) instanceof HostNode) {
                        return "/";
                    } else if (parent instanceof ResourceNode) {
                        return ((ResourceNode)parent).getName() + "/";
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
