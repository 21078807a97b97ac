/*
 * When run, scrolls the owner's content panel to its bottom by asking it to show a zero-size
 * rectangle at the largest int y; contentPanel must be a SelectAwareXHTMLPanel for the cast to
 * succeed.
 */
package com.solsavo.gui.transaction.viewers.websocket;

import java.awt.Rectangle;
import java.util.Objects;

final class ScrollToBottomTask implements Runnable {
    private WebSocketPanel owner;

    ScrollToBottomTask(final WebSocketPanel panel) {
        Objects.requireNonNull(panel);
        this.owner = panel;
    }

    @Override
    public final void run() {
        ((SelectAwareXHTMLPanel) this.owner.contentPanel).scrollRectToVisible(new Rectangle(0, Integer.MAX_VALUE, 0, 0));
    }
}
