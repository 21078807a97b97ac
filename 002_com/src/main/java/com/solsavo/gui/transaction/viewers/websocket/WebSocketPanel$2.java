/*
 * A selectable XHTML panel whose popup menu offers to copy text. When prepare runs for a popup
 * event, the menu reads the selected text from the owner's contentPanel and adds a copy action for
 * it; that panel must be a SelectAwareXHTMLPanel for the cast to succeed.
 */
package com.solsavo.gui.transaction.viewers.websocket;

import com.solsavo.gui.transaction.actions.CopyToClipboardAction$Text;

import java.awt.event.MouseEvent;
import java.util.Objects;

import org.xhtmlrenderer.extend.UserAgentCallback;

class WebSocketPanel$2 extends SelectAwareXHTMLPanel {
    final WebSocketPanel owner;

    WebSocketPanel$2(final WebSocketPanel panel, final UserAgentCallback userAgent) {
        super(userAgent);
        Objects.requireNonNull(panel);
        this.owner = panel;
    }

    @Override
    protected SelectAwareXHTMLPopupMenu createPopupMenu() {
        return new SelectAwareXHTMLPopupMenu() {
            @Override
            protected void prepare(final MouseEvent e) {
                this.add(new CopyToClipboardAction$Text(((SelectAwareXHTMLPanel) WebSocketPanel$2.this.owner.contentPanel).getSelectedText()));
            }
        };
    }
}
