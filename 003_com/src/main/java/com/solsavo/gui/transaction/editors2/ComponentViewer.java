/*
 * Wraps an arbitrary Swing component as a transaction viewer that ignores search hits. When the
 * content is a JTable, its column header is exposed through getFooter so the host can place it
 * apart from the table body; for any other content the footer is null.
 */
package com.solsavo.gui.transaction.editors2;

import com.solsavo.gui.find.ModelNodeHit;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;

import javax.swing.JComponent;
import javax.swing.JTable;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class ComponentViewer extends AbstractTransactionViewer {

    private final @NonNull JComponent component;

    private final @Nullable JComponent header;
    private final @Nullable JComponent tableHeader;
    private @Nullable JComponent primaryComponent;
    private @Nullable JComponent secondaryComponent;

    public ComponentViewer(@NonNull TransactionRecord transaction, TransactionSide side, @NonNull JComponent content) {
        this(transaction, side, content, null);
    }

    private ComponentViewer(@NonNull TransactionRecord transaction, TransactionSide side, @NonNull JComponent content, @Nullable JComponent footer) {
        super(transaction, side);
        this.component = content;
        this.header = null;
        // A JTable's header lives outside the table component itself, so it is captured here once;
        // a header set on the table later is not picked up by this field.
        this.tableHeader = content instanceof JTable ? ((JTable) content).getTableHeader(): null;
    }

    @Override
    public final @NonNull JComponent getComponent() {
        return this.component;
    }

    @Override
    public final @Nullable JComponent getToolbar() {
        return this.header;
    }

    @Override
    public final @Nullable JComponent getFooter() {
        return this.tableHeader;
    }

    @Override
    public final @Nullable JComponent getPreview() {
        return this.primaryComponent;
    }

    @Override
    public final @Nullable JComponent getAccessory() {
        return this.secondaryComponent;
    }

    @Override
    public void selectHit(@NonNull ModelNodeHit bo) {
        // No-op
    }

    /**
     * Returns this so a caller can chain it straight after construction, e.g. new
     * ComponentViewer(t, s, c).setSecondaryComponent(x), and get back the same viewer.
     */
    public final ComponentViewer setSecondaryComponent(JComponent secondaryComponent) {
        this.secondaryComponent = secondaryComponent;
        return this;
    }
}
