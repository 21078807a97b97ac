/*
 * Contract for a transaction pane that takes models, can be cleared, and exposes its Swing
 * component and title.
 */
package com.solsavo.gui.transaction;

import com.solsavo.model.ModelNode2;

import javax.swing.JComponent;

import org.eclipse.jdt.annotation.NonNull;

public interface TransactionPane {

    void setModels(@NonNull ModelNode2[] models);

    void clear();

    @NonNull JComponent getComponent();

    @NonNull  String getTitle();
}
