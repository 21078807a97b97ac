/*
 * Forwards every viewer call to a wrapped viewer, including dispose and title changes, so the
 * wrapped viewer remains the only holder of state. Each forwarding method is final, so a subclass
 * can only add or implement members that are not forwarded here.
 */
package com.solsavo.gui.transaction.editors2;

import com.solsavo.gui.find.ModelNodeHit;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewer2;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;

import javax.swing.JComponent;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public abstract class DelegatingViewer implements TransactionViewer2 {

    /**
     * Not null-checked; a null delegate fails on the first forwarded call rather than at
     * construction.
     */
    protected final TransactionViewer2 delegate;

    public DelegatingViewer(TransactionViewer2 delegate) {
        this.delegate = delegate;
    }

    @Override
    public final @NonNull TransactionRecord getTransaction() {
        return delegate.getTransaction();
    }

    @Override
    public final @NonNull TransactionSide getSide() {
        return delegate.getSide();
    }

    @Override
    public final @NonNull JComponent getComponent() {
        return delegate.getComponent();
    }

    @Override
    public final @Nullable JComponent getToolbar() {
        return delegate.getToolbar();
    }

    @Override
    public final @Nullable JComponent getFooter() {
        return delegate.getFooter();
    }

    @Override
    public final void dispose() {
        delegate.dispose();
    }

    @Override
    public final void selectHit(@NonNull ModelNodeHit bo) {
        delegate.selectHit(bo);
    }

    @Override
    public final String getTitle() {
        return delegate.getTitle();
    }

    @Override
    public final void setTitle(String v) {
        delegate.setTitle(v);
    }
}
