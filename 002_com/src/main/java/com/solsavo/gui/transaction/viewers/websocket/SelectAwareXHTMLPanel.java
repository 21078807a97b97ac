/*
 * Adds drag-to-select, copy support and a dashed selection frame to the XHTML panel.
 * SelectionMouseHandler calls selectionStart on a left press, updateSelection on each left drag
 * and selectionEnd on release. Each updateSelection rebuilds the drag rectangle, clears every
 * selection in the box tree, selects boxes lying wholly inside the rectangle, and scrolls the
 * pointer into view. getSelectedText later walks the same tree, sorts the selected text blocks by
 * position and joins them, and the transfer handler set up in init offers that string for copying.
 * The drag anchor, drag rectangle and drawn frame are fields shared by these calls, so they assume
 * one drag at a time.
 */
package com.solsavo.gui.transaction.viewers.websocket;

import com.solsavo.gui.utils.UIUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import org.xhtmlrenderer.css.style.CssContext;
import org.xhtmlrenderer.extend.UserAgentCallback;
import org.xhtmlrenderer.render.Box;
import org.xhtmlrenderer.render.InlineLayoutBox;
import org.xhtmlrenderer.render.InlineText;
import org.xhtmlrenderer.render.LineBox;
import org.xhtmlrenderer.render.RenderingContext;

public class SelectAwareXHTMLPanel extends SafeXHTMLPanel {

    /**
     * Used both as the break between selected lines and as the marker endsWithLineSeparator looks
     * for, so the two always agree on the platform sequence.
     */
    private final static String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * Frame drawn by paintComponent, null when no drag is shown; it is a separate copy so its old
     * bounds can still be repainted after dragArea has changed.
     */
    private Rectangle selectionArea;
    /**
     * Puts selected text in reading order, top to bottom and then left to right, before it is
     * joined.
     */
    private final Comparator<? super InlineText> textBlockComparator = new TextPositionComparator(this);

    /**
     * True from selectionStart until selectionEnd.
     */
    private boolean dragging = false;
    /**
     * Reused for every drag step and rebuilt by updateSelection from the anchor and the current
     * point.
     */
    private final Rectangle dragArea = new Rectangle();
    /**
     * Anchor corner of the drag, fixed at the press point while the other corner follows the
     * mouse.
     */
    private int dragStartX = 0;
    private int dragStartY = 0;

    /**
     * Latest drag point as a zero-size rectangle, passed to scrollRectToVisible so the view
     * follows the pointer.
     */
    private final Rectangle visiblePoint = new Rectangle();

    public SelectAwareXHTMLPanel() {
    }

    public SelectAwareXHTMLPanel(final UserAgentCallback userAgent) {
        super(userAgent);
    }

    /**
     * Hook for subclasses; returning null here means SelectionMouseHandler shows no popup.
     */
    protected SelectAwareXHTMLPopupMenu createPopupMenu() {
        return null;
    }

    @Override
    protected void init() {
        super.init();
        // One handler serves both listener roles, so press, drag and release all reach the same
        // selection state.
        final SelectionMouseHandler mouseHandler = new SelectionMouseHandler(this, this.createPopupMenu());
        this.addMouseListener(mouseHandler);
        this.addMouseMotionListener(mouseHandler);

        // Lets the panel take focus, which mousePressed requests on every press.
        this.setFocusable(true);
        this.addComponentListener(new PanelComponentListener(this));

        // A copy request takes a fresh snapshot of the selection through getSelectedText, offered
        // only as a plain string.
        this.setTransferHandler(new TransferHandler() {
            @Override
            public int getSourceActions(final JComponent c) {
                return TransferHandler.COPY_OR_MOVE;
            }

            @Override
            protected Transferable createTransferable(final JComponent c) {
                final String selectedText = SelectAwareXHTMLPanel.this.getSelectedText();
                return new SelectedTextTransferable(this, selectedText);
            }
        });
    }


    /**
     * Collects every selected InlineText under the root box, sorts the blocks by baseline and then
     * by x, and appends each block's selected part. A block with a lower baseline than the one
     * before starts a new line; one on the same baseline is set off by four spaces, and neither is
     * added right after a line separator. For example, "GET" and "/ws" on one line with "200"
     * below give "GET    /ws", a separator, then "200". With nothing selected the result is an
     * empty string.
     */
    public String getSelectedText() {
        final List<InlineText> selectedTextBlocks = new ArrayList<>();
        this.collectSelectedText(selectedTextBlocks, this.getRootBox());
        Collections.sort(selectedTextBlocks, this.textBlockComparator);

        final StringBuilder text = new StringBuilder();
        InlineText lastTextBlock = null;
        for (final InlineText textBlock : selectedTextBlocks) {
            if (lastTextBlock != null) {
                final InlineLayoutBox textBlockBlock = textBlock.getParent();
                final InlineLayoutBox lastTextBlockBlock = lastTextBlock.getParent();
                // Baselines rather than tops are compared, so text of different heights on one
                // line still counts as the same line.
                if (lastTextBlockBlock.getAbsY() + lastTextBlockBlock.getBaseline() < textBlockBlock.getAbsY() + textBlockBlock.getBaseline()) {
                    if (!endsWithLineSeparator(text)) {
                        text.append(LINE_SEPARATOR);
                    }
                }
                else {
                    if (!endsWithLineSeparator(text)) {
                        text.append("    ");
                    }
                }
            }
            final String selectedText = textBlock.getSelection();
            text.append(selectedText);
            lastTextBlock = textBlock;
        }
        return text.toString();
    }

    /**
     * Compares the last LINE_SEPARATOR.length() characters of text; with "\r\n" that is the final
     * two, and text shorter than the separator cannot end with it.
     */
    private static boolean endsWithLineSeparator(final StringBuilder text) {
        if (text.length() < LINE_SEPARATOR.length()) {
            return false;
        }
        for (int i = 0; i < LINE_SEPARATOR.length(); ++i) {
            if (text.charAt(i + text.length() - LINE_SEPARATOR.length()) != LINE_SEPARATOR.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private void collectSelectedText(final List<InlineText> selectedTextBlocks, final Box box) {
        if (box instanceof InlineLayoutBox) {
            for (final Object o : ((InlineLayoutBox) box).getInlineChildren()) {
                if (o instanceof Box) {
                    this.collectSelectedText(selectedTextBlocks, (Box) o);
                }
                else if (o instanceof InlineText && ((InlineText) o).isSelected()) {
                    selectedTextBlocks.add((InlineText) o);
                }
            }
            return;
        }
        if (box instanceof LineBox) {
            for (final Box nonFlowBox : (List<Box>) ((LineBox) box).getNonFlowContent()) {
                this.collectSelectedText(selectedTextBlocks, nonFlowBox);
            }
            for (final Box childBox : (List<Box>) box.getChildren()) {
                this.collectSelectedText(selectedTextBlocks, childBox);
            }
            return;
        }
        for (final Box childBox2 : (List<Box>) box.getChildren()) {
            this.collectSelectedText(selectedTextBlocks, childBox2);
        }
    }

    /**
     * Repaints the old frame area first so the previous dashed outline is erased, then copies the
     * new bounds and repaints them; a null area hides the frame. A copy is kept because the
     * caller's dragArea is changed on each drag.
     */
    private void updateSelectionArea(final Rectangle area) {
        if (this.selectionArea != null) {
            this.repaintArea(this.selectionArea);
        }
        if (area == null) {
            this.selectionArea = null;
            return;
        }
        if (this.selectionArea == null) {
            this.selectionArea = new Rectangle(area);
        }
        else {
            this.selectionArea.setBounds(area);
        }
        this.repaintArea(this.selectionArea);
    }

    /**
     * Pads 2 px on every side so the 1 px stroke drawn on the frame's edge is fully covered.
     */
    private void repaintArea(final Rectangle selectionArea) {
        this.repaint(selectionArea.x - 2, selectionArea.y - 2, selectionArea.width + 4, selectionArea.height + 4);
    }

    @Override
    public void paintComponent(final Graphics graphics) {
        // The hints are set before the base panel renders, so they apply to the page text as well
        // as to the frame.
        if (graphics instanceof Graphics2D) {
            ((Graphics2D) graphics).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            UIUtils.applyDesktopHints((Graphics2D) graphics);
        }
        super.paintComponent(graphics);
        // The frame is drawn last, over the content, as a 1 px dark gray line of 4 px dashes and 2
        // px gaps.
        if (this.selectionArea != null) {
            graphics.setColor(Color.DARK_GRAY);
            ((Graphics2D) graphics).setStroke(new BasicStroke(1.0f, 2, 0, 10.0f, new float[]{ 4.0f, 2.0f }, 2.0f));
            graphics.drawRect(this.selectionArea.x, this.selectionArea.y, this.selectionArea.width, this.selectionArea.height);
        }
    }

    /**
     * box.clearSelection fills markedBoxes with the boxes it touched, and only their painting
     * border areas are repainted.
     */
    public void clearSelection(final Box box, final CssContext context) {
        final ArrayList<Box> markedBoxes = new ArrayList<>();
        box.clearSelection(markedBoxes);
        for (final Box markedBox : markedBoxes) {
            this.repaint(markedBox.getPaintingBorderEdge(context));
        }
    }

    /**
     * Only records the anchor; nothing is selected until the first updateSelection.
     */
    public void selectionStart(final int x, final int y) {
        this.dragStartX = x;
        this.dragStartY = y;
        this.dragging = true;
    }

    /**
     * The coordinates are unused, and the selected text stays selected; only the frame is removed.
     */
    public void selectionEnd(final int x, final int y) {
        this.dragging = false;
        this.updateSelectionArea(null);
    }

    private void autoScroll(final int xOffset, final int yOffset) {
        if (!this.dragging) {
            return;
        }
        final int lastX = this.visiblePoint.x;
        final int lastY = this.visiblePoint.y;
        this.updateSelection(lastX + xOffset, lastY + yOffset);
        try {
            Thread.sleep(20L);
        }
        catch (InterruptedException ex) {}
    }

    /**
     * Turns the anchor and the current point into a rectangle of non-negative size: start (100,50)
     * and end (40,80) give x 40, width 60, y 50, height 30. The old selection is then cleared, the
     * frame updated, boxes wholly inside selected, and the end point scrolled into view. Since
     * every call starts again from scratch, shrinking the drag deselects text.
     */
    public void updateSelection(final int dragEndX, final int dragEndY) {
        if (dragEndX > this.dragStartX) {
            this.dragArea.x = this.dragStartX;
            this.dragArea.width = dragEndX - this.dragStartX;
        }
        else {
            this.dragArea.x = dragEndX;
            this.dragArea.width = this.dragStartX - dragEndX;
        }
        if (dragEndY > this.dragStartY) {
            this.dragArea.y = this.dragStartY;
            this.dragArea.height = dragEndY - this.dragStartY;
        }
        else {
            this.dragArea.y = dragEndY;
            this.dragArea.height = this.dragStartY - dragEndY;
        }
        // A new rendering context supplies the CSS context needed to compute each box's painting
        // border edge.
        final RenderingContext context = this.getSharedContext().newRenderingContextInstance();
        final Box rootBox = this.getRootBox();
        this.clearSelection(rootBox, context);
        this.updateSelectionArea(this.dragArea);
        this.selectBoxesIn(this.dragArea, context, rootBox);
        this.repaint(this.dragArea);

        this.visiblePoint.setLocation(dragEndX, dragEndY);
        this.scrollRectToVisible(this.visiblePoint);
    }

    @SuppressWarnings("unchecked")
    private void selectBoxesIn(final Rectangle dragArea, final CssContext context, final Box box) {
        if (dragArea.contains(box.getPaintingBorderEdge(context))) {
            box.selectAll();
            return;
        }
        if (box instanceof InlineLayoutBox) {
            for (final Object o : ((InlineLayoutBox) box).getInlineChildren()) {
                if (o instanceof Box) {
                    this.selectBoxesIn(dragArea, context, (Box) o);
                }
            }
        }
        if (box instanceof LineBox) {
            for (final Box nonFlowBox : (List<Box>) ((LineBox) box).getNonFlowContent()) {
                this.selectBoxesIn(dragArea, context, nonFlowBox);
            }
        }
        for (final Box childBox : (List<Box>) box.getChildren()) {
            this.selectBoxesIn(dragArea, context, childBox);
        }
    }

}
