/*
 * Builds the text labels that name transactions in a session view.
 */
package com.solsavo.gui.utils;

import com.solsavo.gui.session.TransactionSummaries;
import com.solsavo.model.Host2;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.PathNode;
import com.solsavo.model.TransactionRecord;

public final class SessionLabels {
    /**
     * Example: path label "a.html" with summary S gives "a.html (S)"; with no summary it is just
     * the path label.
     */
    public static String getDisplayName(TransactionRecord x) {
        String s;
        Object extra;
        s = getPathLabel(x, false);
        if ((extra = TransactionSummaries.getSummary(x)) != null) {
            s += " (" + extra + ")";
        }
        return s;
    }

    /**
     * A null file name gives "<unknown>" and a non-empty name is returned unchanged. An empty name
     * gives "/", except that an absolute label under a PathNode parent gives that node's name
     * followed by "/".
     */
    public static String getPathLabel(TransactionRecord x, boolean absolute) {
        String s;
        if ((s = x.getFileName()) == null) {
            return "<unknown>";
        } else if (s.length() == 0) {
            if (absolute) {
                final ModelNode2 parent;
                s = (parent = x.getParent()) instanceof Host2 ? "/" :
                        (parent instanceof PathNode) ? ((PathNode) parent).getName() + '/' : "/";
            } else {
                s = "/";
            }
        }
        return s;
    }
}
