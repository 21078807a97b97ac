package com.solsavo.gui.session.popups;

import com.solsavo.gui.transaction.actions.TransactionSource;
import com.solsavo.model.TransactionRecord;

import java.util.Objects;

/**
 * Exposes the popup menu's transaction as a TransactionSource for the view-as menus.
 */
final class TransactionProvider implements TransactionSource {
    private TransactionPopupMenu menu;

    TransactionProvider(TransactionPopupMenu menu) {
        Objects.requireNonNull(menu);
        this.menu = menu;
    }

    @Override
    public final TransactionRecord getTransaction() {
        // Reads the field on each call rather than caching it.
        return this.menu.transaction;
    }
}
