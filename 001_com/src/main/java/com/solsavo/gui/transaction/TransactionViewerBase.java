/*
 * Stores the title given at construction, which Lombok exposes through getTitle. Subclasses are
 * left to set contentView.
 */
package com.solsavo.gui.transaction;

import javax.swing.JComponent;

import lombok.Getter;

import org.eclipse.jdt.annotation.NonNull;

public abstract class TransactionViewerBase implements FindableTransactionPane {

    protected JComponent contentView;

    private @Getter @NonNull String title;

    protected TransactionViewerBase(@NonNull String title) {
        this.title = title;
    }
}
