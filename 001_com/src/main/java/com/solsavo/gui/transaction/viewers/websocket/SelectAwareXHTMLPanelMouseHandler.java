package com.solsavo.gui.transaction.viewers.websocket;

import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

import org.w3c.dom.Element;
import org.xhtmlrenderer.render.Box;
import org.xhtmlrenderer.render.RenderingContext;

/**
 * Turns primary-button mouse events into panel selection calls and shows the popup menu on the
 * platform popup trigger.
 */
public final class SelectAwareXHTMLPanelMouseHandler extends MouseInputAdapter {
	private final SelectAwareXHTMLPanel panel;
	private final SelectAwareXHTMLPopupMenu popupMenu;

	public SelectAwareXHTMLPanelMouseHandler(final SelectAwareXHTMLPanel panel, final SelectAwareXHTMLPopupMenu popupMenu) {
		this.panel = panel;
		this.popupMenu = popupMenu;
	}

	/**
	 * Clear the selection; if this is a double click then select the
	 * enclosing message element.
	 */
	@Override
	public final void mouseClicked(final MouseEvent e) {
		// A click's modifiers no longer hold the released button, so the button itself is tested.
		if (e.getButton() != MouseEvent.BUTTON1) {
			return;
		}

		final RenderingContext ctx = this.panel.getSharedContext().newRenderingContextInstance();

		final Box root = this.panel.getRootBox();
		// Every qualifying click clears the selection, including the first click of a double
		// click.
		this.panel.clearSelection(root, ctx);

		if (e.getClickCount() > 1) {
			// walk up to the enclosing <div class="message ..."> element
			Box current = this.panel.find(e);
			Element element;
			// Climbs document parents to a non-anonymous div whose class starts with "message "
			// including the trailing space; nothing is selected if none is found.
			while (current != null && (current.isAnonymous() || (element = current.getElement()) == null || !"div".equals(element.getTagName()) || !element.getAttribute("class").startsWith("message "))) {
				current = current.getDocumentParent();
			}

			if (current != null) {
				current.selectAll();
				this.panel.repaint(current.getPaintingBorderEdge(ctx));
			}
		}
	}

	/**
	 * Grab focus from the parent component, and begin a selection.
	 * 
	 * @see SelectAwareXHTMLPanel#selectionStart(int, int)
	 */
	@Override
	public final void mousePressed(final MouseEvent e) {
		// give this pane focus so that user doesn't need to click again to
		// start selecting text
		if (!this.panel.isFocusOwner()) {
			// Focus is requested on any press, before the button check.
			this.panel.requestFocusInWindow();
		}

		// make sure this is the main mouse button so that we don't catch MOUSE2
		final int mask = MouseEvent.BUTTON1_DOWN_MASK;
		if ((e.getModifiersEx() & mask) != 0) {
			this.panel.selectionStart(e.getX(), e.getY());
		}

		// Checked on both press and release because the popup trigger arrives on different events
		// depending on the platform.
		if (e.isPopupTrigger() && e.getSource() == this.panel) {
			this.showPopup(e);
		}
	}

	@Override
	public final void mouseReleased(final MouseEvent e) {
		// Runs for every button, so any release ends a drag.
		this.panel.selectionEnd(e.getX(), e.getY());

		if (e.isPopupTrigger() && e.getSource() == this.panel) {
			this.showPopup(e);
		}
	}

	private void showPopup(final MouseEvent e) {
		if (this.popupMenu != null) {
			this.popupMenu.show(e);
		}
	}

	/**
	 * Update the selection location while the main mouse button is dragged.
	 * 
	 * @see SelectAwareXHTMLPanel#updateSelection(int, int)
	 */
	@Override
	public final void mouseDragged(final MouseEvent e) {
		final int mask = MouseEvent.BUTTON1_DOWN_MASK;
		if ((e.getModifiersEx() & mask) != 0) {
			this.panel.updateSelection(e.getX(), e.getY());
		}
	}
}
