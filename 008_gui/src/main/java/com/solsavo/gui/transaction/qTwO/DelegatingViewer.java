/*
 * Forwards each Npht method it implements to a wrapped viewer, and all of these are final, so
 * subclasses cannot alter that forwarding. Methods seen elsewhere, such as getFooter, getExtra and
 * requestFocus, are not forwarded here.
 */
package com.solsavo.gui.transaction.qTwO;

import com.solsavo.gui.find.NSfM;
import com.solsavo.gui.transaction.viewers.lib.Npht;
import com.solsavo.model.DVEE;
import com.solsavo.model.TransactionSide;

import javax.swing.JComponent;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * Base class for viewer that delegate to another {@link com.solsavo.gui.transaction.viewers.lib.Npht}.
 */
public abstract class DelegatingViewer implements Npht {

    /**
     * Every forwarding method calls this. The constructor does not check it, so a null viewer
     * fails on the first forwarded call.
     */
    protected final Npht delegate;

    /**
     * Constructor.
     */
    public DelegatingViewer(Npht viewer) {
        this.delegate = viewer;
    }

    @Override
    public final @NonNull DVEE getDvee() {
        return delegate.getDvee();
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
    public final @Nullable JComponent getSecondary() {
        return delegate.getSecondary();
    }

    @Override
    public final @Nullable JComponent getHeader() {
        return delegate.getHeader();
    }

    @Override
    public final void reset() {
        delegate.reset();
    }

    @Override
    public final void select(@NonNull NSfM event) {
        delegate.select(event);
    }

    @Override
    public final String getLabel() {
        return delegate.getLabel();
    }

    @Override
    public final void setLabel(String label) {
        // The label is stored on the delegate, so the wrapper and the wrapped viewer always report
        // the same label.
        delegate.setLabel(label);
    }

}
