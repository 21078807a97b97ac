/*
 * Turns mouse events on a SelectAwareXHTMLPanel into selection calls: a left press starts a drag,
 * left drags extend it, and any release ends it. Press or release may also open the popup menu,
 * depending on which one the platform treats as the trigger. A left click clears the selection,
 * and a multi-click then selects the whole enclosing message element.
 */
package com.solsavo.gui.transaction.viewers.websocket;

import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

import org.w3c.dom.Element;
import org.xhtmlrenderer.render.Box;
import org.xhtmlrenderer.render.RenderingContext;

public final class SelectionMouseHandler extends MouseInputAdapter {
    private final SelectAwareXHTMLPanel panel;
    private final SelectAwareXHTMLPopupMenu popupMenu;

    public SelectionMouseHandler(final SelectAwareXHTMLPanel panel, final SelectAwareXHTMLPopupMenu popupMenu) {
        this.panel = panel;
        this.popupMenu = popupMenu;
    }

    @Override
    public final void mouseClicked(final MouseEvent e) {
        // 0x400: left mouse button held down
        if ((e.getModifiersEx() & 0x400) != 0x0) {
            // The context is needed to find the repaint areas of boxes whose selection is cleared.
            final RenderingContext context = this.panel.getSharedContext().newRenderingContextInstance();
            final Box rootBox = this.panel.getRootBox();
            this.panel.clearSelection(rootBox, context);
            if (e.getClickCount() > 1) {
                // multi-click selects the enclosing message div
                Box box = this.panel.find(e);
                // Climbs document parents, skipping anonymous boxes, until a div whose class
                // starts with "message " is found; if none exists, box ends as null and nothing is
                // selected. A missing class attribute reads as an empty string and so does not
                // match.
                while (box != null) {
                    if (!box.isAnonymous()) {
                        final Element element = box.getElement();
                        if (element != null && "div".equals(element.getTagName()) && element.getAttribute("class").startsWith("message ")) {
                            break;
                        }
                    }
                    box = box.getDocumentParent();
                }
                if (box != null) {
                    box.selectAll();
                    this.panel.repaint(box.getPaintingBorderEdge(context));
                }
            }
        }
    }

    @Override
    public final void mousePressed(final MouseEvent e) {
        // Every press pulls keyboard focus to the panel.
        if (!this.panel.isFocusOwner()) {
            this.panel.requestFocusInWindow();
        }
        if ((e.getModifiersEx() & 0x400) != 0x0) {
            this.panel.selectionStart(e.getX(), e.getY());
        }
        // The popup check is made on both press and release because platforms differ on which
        // event carries the trigger.
        if (e.isPopupTrigger() && e.getSource() == this.panel) {
            this.showPopup(e);
        }
    }

    @Override
    public final void mouseReleased(final MouseEvent e) {
        // Ends the drag for any button, so a right-button release also hides the frame.
        this.panel.selectionEnd(e.getX(), e.getY());
        if (e.isPopupTrigger() && e.getSource() == this.panel) {
            this.showPopup(e);
        }
    }

    /**
     * A null popupMenu, which is what the base panel supplies, means no menu is shown.
     */
    private void showPopup(final MouseEvent e) {
        if (this.popupMenu != null) {
            this.popupMenu.show(e);
        }
    }

    @Override
    public final void mouseDragged(final MouseEvent e) {
        if ((e.getModifiersEx() & 0x400) != 0x0) {
            this.panel.updateSelection(e.getX(), e.getY());
        }
    }
}
