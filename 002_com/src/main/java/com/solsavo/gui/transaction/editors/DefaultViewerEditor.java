/*
 * Editable form of the default transaction viewer: it allows editing of every transaction and side
 * and shows an empty string instead of null text.
 */
package com.solsavo.gui.transaction.editors;

import com.solsavo.model.TransactionSide;
import com.solsavo.model.TransactionRecord;

import org.eclipse.jdt.annotation.NonNull;

public final class DefaultViewerEditor extends com.solsavo.gui.transaction.viewers.gen.DefaultViewer {

    public DefaultViewerEditor() {
        super(true);
    }

    @Override
    protected final boolean isEditable(TransactionRecord x, @NonNull TransactionSide side) {
        return true;
    }

    @Override
    protected final String getViewText(TransactionRecord x, @NonNull TransactionSide side) {
        // Null from the viewer becomes an empty string, so the text component always gets a value
        // to show and edit.
        String content = super.getViewText(x, side);
        if (content == null) {
            content = "";
        }
        return content;
    }
}
