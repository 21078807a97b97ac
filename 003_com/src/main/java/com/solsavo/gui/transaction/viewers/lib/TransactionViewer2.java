/*
 * Defines a viewer for one side of a recorded transaction. It supplies a main component plus
 * optional toolbar, footer, preview and accessory components, where null means that part is
 * absent. Search handling, a title and a filter are required; dispose does nothing by default.
 */
package com.solsavo.gui.transaction.viewers.lib;

import com.solsavo.gui.find.SearchHandler;
import com.solsavo.model.RecordedTransaction;
import com.solsavo.model.TransactionSide;

import javax.swing.JComponent;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public interface TransactionViewer2 {

    @NonNull
    RecordedTransaction getTransaction();

    @NonNull
    TransactionSide getSide();

    @NonNull
    JComponent getComponent();

    default @Nullable JComponent getToolbar() {
        return null;
    }

    default @Nullable JComponent getFooter() {
        return null;
    }

    default @Nullable JComponent getPreview() {
        return null;
    }

    default @Nullable JComponent getAccessory() {
        return null;
    }

    default void dispose() {
    }

    void setSearchHandler(@NonNull SearchHandler searchHandler);

    String getTitle();

    void setFilter(String filter);

    /**
     * Reports whether the focus request on the main component was accepted.
     */
    default boolean requestFocus() {
        return getComponent().requestFocusInWindow();
    }

}
