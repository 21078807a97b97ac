/*
 * Contract for a titled tab that shows an array of transaction nodes in a Swing component and can
 * be emptied with clear.
 */
package com.solsavo.gui.transaction;

import javax.swing.JComponent;

import org.eclipse.jdt.annotation.NonNull;

public interface ContentView {
    void setTransactions(com.solsavo.model.@NonNull ModelNode2 @NonNull [] transactions);

    void clear();

    @NonNull JComponent getComponent();

    @NonNull String getTitle();
}
