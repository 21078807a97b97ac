package com.solsavo.gui.session.popups;

import com.solsavo.model.TransactionRecord;

import java.util.Objects;

/**
 * Exposes the popup menu's transaction as a transaction provider for the view-as menus.
 */
final class TransactionProvider implements com.solsavo.gui.transaction.actions.TransactionProvider {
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
