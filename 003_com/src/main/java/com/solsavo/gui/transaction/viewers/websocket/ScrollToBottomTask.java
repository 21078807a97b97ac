/*
 * Runnable that scrolls the given panel's HTML view to its bottom when run.
 */
package com.solsavo.gui.transaction.viewers.websocket;

import java.awt.Rectangle;
import java.util.Objects;

final class ScrollToBottomTask implements Runnable {
    private WebSocketPanel viewer;

    ScrollToBottomTask(WebSocketPanel viewer) {
        Objects.requireNonNull(viewer);
        this.viewer = viewer;
    }

    @Override
    public final void run() {
        // A zero-size rectangle at the largest possible y makes the view scroll as far down as its
        // height allows.
        viewer.htmlPanel.scrollRectToVisible(new Rectangle(0, Integer.MAX_VALUE, 0, 0));
    }
}
