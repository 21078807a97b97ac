/*
 * Message panel with text selection, whose context menu copies or Base64-decodes the current
 * selection.
 */
package com.solsavo.gui.transaction.viewers.websocket;

import com.solsavo.gui.transaction.actions.Base64DecodeAction;
import com.solsavo.gui.transaction.actions.CopyToClipboardAction;

import java.awt.event.MouseEvent;

import org.xhtmlrenderer.extend.UserAgentCallback;

class WebSocketSelectablePanel extends SelectAwareXHTMLPanel {
	final WebSocketMessagesPanel owner;

	WebSocketSelectablePanel(WebSocketMessagesPanel owner, UserAgentCallback callback) {
		super(callback);
		this.owner = owner;
	}

	@Override
	protected SelectAwareXHTMLPopupMenu createPopupMenu() {
		return new SelectAwareXHTMLPopupMenu() {
			@Override
			protected void prepare(MouseEvent e) {
				// prepare runs on every show after the old items are removed, so both actions are
				// rebuilt with the selection as it is when the menu opens. The selection is read
				// through the owner's htmlPanel.
				String selectedText = owner.htmlPanel.getSelectedText();
				add(new CopyToClipboardAction.Text(selectedText));
				add(new Base64DecodeAction.Text(selectedText, WebSocketSelectablePanel.this));
			}
		};
	}
}
