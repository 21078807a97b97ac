/*
 * Opens the session context menu on a popup-trigger mouse event. Press and release are both
 * checked because Swing platforms differ in which one is the trigger. Before the menu shows, the
 * row under the pointer is selected unless it already is. The navigator found from the event
 * source then supplies its selection to the frame.
 */
package com.solsavo.gui.session;

import com.solsavo.gui.navigator.NavigatorBase;
import com.solsavo.model.ModelNode2;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

final class SessionPopupMouseAdapter extends MouseAdapter {
    private AbstractSessionFrame frame;

    /**
     * Constructor for SessionPopupMouseAdapter.
     * @param frame AbstractSessionFrame
     */
    SessionPopupMouseAdapter(AbstractSessionFrame frame) {
        super();
        Objects.requireNonNull(frame);
        this.frame = frame;
    }

    /** {@inheritDoc} */
    @Override
    public final void mousePressed(final MouseEvent event) {
        if (event.isPopupTrigger()) {
            showPopupMenu(event);
            // Consumed so that other listeners do not also act on this click.
            event.consume();
        }
    }

    /** {@inheritDoc} */
    @Override
    public final void mouseReleased(final MouseEvent event) {
        if (event.isPopupTrigger()) {
            showPopupMenu(event);
            event.consume();
        }
    }

    private static void navigatorOf(final MouseEvent event) {
        // Selects the item under the pointer in the navigator found from the event source, and
        // returns nothing.
        NavigatorBase.navigatorOf(event.getSource()).selectAtLocation(event.getX(), event.getY());
    }

    private void showPopupMenu(final MouseEvent event) {

        // The selection is updated first so the menu acts on the row that was clicked.
        navigatorOf(event);
        final @NonNull
        ModelNode2 @Nullable [] selection;
        final NavigatorBase navigator;
        navigator = NavigatorBase.navigatorOf(event.getSource());
        // No popup is shown when nothing is selected. The cast relies on the navigator building
        // ModelNode2 arrays.
        if ((selection = (ModelNode2[]) navigator.getSelectedItems()) != null) {
            frame.showPopup(selection, navigator, event);
        }
    }
}
