/*
 * Ties a focus tracker's lifetime to the viewer being in a displayed hierarchy. When the component
 * gains an ancestor, focus tracking starts on the viewer's scroll pane with the show and hide
 * actions. When it loses one, the viewer is cleared and the tracker is disposed. Slot 0 of the
 * caller's array carries the tracker handle between the two events.
 */
package com.solsavo.gui.transaction.viewers.lib;

import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import com.solsavo.gui.utils.Disposable;
import com.solsavo.gui.utils.FocusOwnerTracker;

final class AncestorDisposer implements AncestorListener {

    /**
     * The array is held by reference, so the caller sees the handle stored in slot 0; it needs at
     * least one element.
     */
    private Disposable[] disposables;
    private AbstractAction showAction;
    private AbstractAction hideAction;
    final AbstractScrollPaneTransactionViewer viewer;

    AncestorDisposer(AbstractScrollPaneTransactionViewer viewer,
                     Disposable[] disposables,
                     AbstractAction showAction,
                     AbstractAction hideAction) {
        this.disposables = disposables;
        this.showAction = showAction;
        this.hideAction = hideAction;
        this.viewer = Objects.requireNonNull(viewer);
    }

    @Override
    public final void ancestorAdded(AncestorEvent event) {
        disposables[0] = FocusOwnerTracker.trackFocusOwner(viewer.scrollPane,
                                                           new FocusActionListener(this, showAction, hideAction));
    }

    @Override
    public final void ancestorRemoved(AncestorEvent event) {
        viewer.clearViewer();
        // The null check lets a removal with no prior add, or a second removal, pass without
        // disposing twice.
        if (disposables[0] != null) {
            disposables[0].dispose();
            disposables[0] = null;
        }
    }

    @Override
    public final void ancestorMoved(AncestorEvent event) {
    }

}
