/*
 * Wraps one caller-supplied component as a viewer. When that component is a JTable, its table
 * header is exposed as the header; otherwise the header is null. The secondary component is always
 * null, the footer is never assigned here, and the extra component is set through the chainable
 * withExtra. Selection events are ignored.
 */
package com.solsavo.gui.transaction.qTwO;

import com.solsavo.gui.find.NSfM;
import com.solsavo.model.DVEE;
import com.solsavo.model.TransactionSide;

import javax.swing.JComponent;
import javax.swing.JTable;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * Implementation of {@link com.solsavo.gui.transaction.viewers.lib.Npht} that only consists of a component.
 */
public class ComponentViewer extends AbstractTransactionViewer {

    private final @NonNull JComponent component;
    private final @Nullable JComponent secondary;
    private final @Nullable JComponent header;
    private @Nullable JComponent footer;
    private @Nullable JComponent extra;

    /**
     * Constructor.
     */
    public ComponentViewer(@NonNull DVEE dvee, TransactionSide transactionSide, @NonNull JComponent component) {
        super(dvee, transactionSide);

        this.component = component;
        // getTableHeader hands back the table's own header component so whoever lays out this
        // viewer can place it separately from the table.
        if (component instanceof JTable) {
            this.secondary = null;
            this.header = ((JTable)component).getTableHeader();
        } else {
            this.secondary = null;
            this.header = null;
        }
    }

    @Override
    public final @NonNull JComponent getComponent() {
        return component;
    }

    @Override
    public final @Nullable JComponent getSecondary() {
        return secondary;
    }

    @Override
    public final @Nullable JComponent getHeader() {
        return header;
    }

    @Override
    public final @Nullable JComponent getFooter() {
        return footer;
    }

    @Override
    public final @Nullable JComponent getExtra() {
        return extra;
    }

    @Override
    public void select(@NonNull NSfM event) {
        // NOOP
    }

    /**
     * Returns this so it can be chained onto the constructor call; calling it again replaces the
     * earlier extra, and passing null clears it.
     */
    public final ComponentViewer withExtra(JComponent extraComponent) {
        this.extra = extraComponent;
        return this;
    }

}
