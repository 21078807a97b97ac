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
import java.util.Iterator;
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

/**
 * A {@code SafeXHTMLPanel} that can have text selected. Text is selected by
 * dragging out a rectangular region over the document.
 */
public class SelectAwareXHTMLPanel extends SafeXHTMLPanel {
	/**
	 * Used both to insert and to detect line breaks in copied text, so the check matches the
	 * platform separator exactly.
	 */
	private static final String lineSeparator = System.getProperty("line.separator");

	private Rectangle selectionArea;
	/**
	 * Orders selected text fragments top to bottom by baseline, then left to right.
	 */
	private final Comparator<? super InlineText> textBlockComparator = new TextPositionComparator(this);
	private boolean dragging = false;
	/**
	 * Reused across drag events; updateSelection rewrites all four fields on each call.
	 */
	private final Rectangle dragArea = new Rectangle();
	private int dragStartX = 0, dragStartY = 0;
	/**
	 * Zero-sized rectangle at the last pointer location, handed to scrollRectToVisible so the view
	 * follows the pointer.
	 */
	private final Rectangle visiblePoint = new Rectangle();

	/**
	 * Create a default {@code SelectAwareXHTMLPanel}.
	 */
	public SelectAwareXHTMLPanel() {
		super();
	}

	/**
	 * Create a {@code SelectAwareXHTMLPanel} and specify the user agent
	 * callback to use.
	 * 
	 * @param userAgentCallback the {@link UserAgentCallback} to use.
	 */
	public SelectAwareXHTMLPanel(UserAgentCallback userAgentCallback) {
		super(userAgentCallback);
	}

	/**
	 * Subclasses return the menu shown on a popup trigger; null means the mouse handler shows no
	 * menu.
	 */
	protected SelectAwareXHTMLPopupMenu createPopupMenu() {
		return null;
	}

	/**
	 * Perform initialization of variables and setting up listeners.
	 */
	@Override
	protected void init() {
		super.init();

		// register for mouse events
		final SelectAwareXHTMLPanelMouseHandler mouseHandler = new SelectAwareXHTMLPanelMouseHandler(this, createPopupMenu());
		addMouseListener(mouseHandler);
		addMouseMotionListener(mouseHandler);

		// make sure this panel can get focus, so user don't have to re-click to
		// select text
		setFocusable(true);

		addComponentListener(new ComponentResizeListener(this));

		// enable normal drag/drop selection
		setTransferHandler(new TransferHandler() {
			@Override
			public int getSourceActions(JComponent c) {
				return COPY_OR_MOVE;
			}

			@Override
			protected Transferable createTransferable(JComponent c) {
				// The clipboard text is built when the transfer starts, from the selection at that
				// moment.
				String text = getSelectedText();
				return new ValueConverter(this, text);
			}
		});
	}

	/**
	 * Get the text that is currently selected.
	 * 
	 * @return the text that is currently selected.
	 */
	public String getSelectedText() {
		// Collected in tree order, then sorted, because tree order need not match on-screen
		// reading order.
		final List<InlineText> texts = new ArrayList<InlineText>();
		collectSelectedTexts(texts, getRootBox());

		// sort based on position
		Collections.sort(texts, textBlockComparator);

		// now insert newlines where appropriate
		StringBuffer buff = new StringBuffer();
		InlineText last = null;
		for (InlineText t : texts) {
			if (last != null) {
				InlineLayoutBox lastParent = last.getParent();
				InlineLayoutBox thisParent = t.getParent();
				// A fragment whose parent baseline is lower than the previous one starts a new
				// line; fragments on the same or a higher baseline are joined with four spaces.
				// Neither is added right after a separator. Baselines 30, 30, 45 give "a    b", a
				// line break, then "c".
				if ((lastParent.getAbsY() + lastParent.getBaseline()) < (thisParent.getAbsY() + thisParent.getBaseline())) {
					// put in a newline between these texts
					if (!endsWithLineSeparator(buff))
						buff.append(lineSeparator);
				} else {
					if (!endsWithLineSeparator(buff))
						buff.append("    ");
				}
			}
			buff.append(t.getSelection());
			last = t;
		}
		return buff.toString();
	}

	/**
	 * True only when buff ends with the whole separator; a buffer shorter than the separator is
	 * false.
	 */
	private static boolean endsWithLineSeparator(StringBuffer buff) {
		if (buff.length() < lineSeparator.length())
			return false;
		for (int i = 0; i < lineSeparator.length(); i++) {
			if (buff.charAt(i + buff.length() - lineSeparator.length()) != lineSeparator.charAt(i)) {
				return false;
			}
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	private void collectSelectedTexts(List<InlineText> texts, Box current) {
		if (current instanceof InlineLayoutBox) {
			for (Object child : ((InlineLayoutBox) current).getInlineChildren()) {
				if (child instanceof Box) {
					Box box = (Box) child;
					collectSelectedTexts(texts, box);
				} else if (child instanceof InlineText) {
					InlineText txt = (InlineText) child;
					if (txt.isSelected()) {
						texts.add(txt);
					}
				}
			}
		} else if (current instanceof LineBox) {
			// check the non flow content first, then the line box content
			for (Box nfc : (List<Box>) ((LineBox) current).getNonFlowContent()) {
				collectSelectedTexts(texts, nfc);
			}
			for (Box child : (List<Box>) current.getChildren()) {
				collectSelectedTexts(texts, child);
			}
		} else {
			for (Box child : (List<Box>) current.getChildren()) {
				collectSelectedTexts(texts, child);
			}
		}
	}

	/**
	 * Set the selection area to the given rectangle and repaint the old
	 * selection area and the new one. If {@code null} is passed then the
	 * selection area is hidden.
	 */
	private void updateSelectionArea(Rectangle newArea) {
		// The old area is repainted before it is replaced, so its outline is erased even when the
		// new area is smaller or null.
		if (selectionArea != null)
			repaintArea(selectionArea);
		if (newArea == null) {
			selectionArea = null;
			return;
		}
		if (selectionArea == null)
			selectionArea = new Rectangle(newArea);
		else
			selectionArea.setBounds(newArea);
		repaintArea(selectionArea);
	}

	private void repaintArea(Rectangle r) {
		// Pads 2 pixels on each side so the stroked edges are repainted too; 10,10,50x20 repaints
		// 8,8,54x24.
		int n = 2;
		repaint(r.x - n, r.y - n, r.width + 2 * n, r.height + 2 * n);
	}

	@Override
	public void paintComponent(Graphics g) {
		// enable anti-aliased painting
		if (g instanceof Graphics2D) {
			((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			UIUtils.applyDesktopHints((Graphics2D) g);
		}
		// paint the document
		super.paintComponent(g);
		// paint the selection area
		if (selectionArea != null) {
			// Drawn after the document so the dashed outline sits on top.
			g.setColor(Color.DARK_GRAY);
			((Graphics2D) g).setStroke(new BasicStroke(1.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10.0f, new float[] { 4.0f, 2.0f }, 2.0f));
			g.drawRect(selectionArea.x, selectionArea.y, selectionArea.width, selectionArea.height);
		}
	}

	/**
	 * Clear selection from the subtree rooted at the given box and repaint
	 * the boxes that changed.
	 */
	public void clearSelection(Box empty, CssContext cssCtx) {
		// Only boxes whose selection actually changed are reported and repainted.
		ArrayList<Box> dirty = new ArrayList<Box>();
		empty.clearSelection(dirty);
		for (Iterator<Box> it = dirty.iterator(); it.hasNext();) {
			Box b = it.next();
			repaint(b.getPaintingBorderEdge(cssCtx));
		}
	}

	/**
	 * Prepare a new selection area beginning at the give <code>x</code>/
	 * <code>y</code> location.
	 */
	public void selectionStart(int x, int y) {
		// Records the anchor only; nothing is selected or drawn until the first updateSelection.
		dragStartX = x;
		dragStartY = y;
		dragging = true;
	}

	/**
	 * End the selection area.
	 */
	public void selectionEnd(int x, int y) {
		// Hides the drag rectangle but keeps the selected text; the coordinates are not used.
		dragging = false;
		updateSelectionArea((Rectangle) null);
	}

	/**
	 * While dragging, move the selection by the given offset from the last
	 * visible point and pause briefly.
	 * 
	 * @param dx the change in the x direction.
	 * @param dy the change in the y direction.
	 */
	private void autoScroll(final int dx, final int dy) {
		// Acts only during a drag; the 20 ms sleep blocks the calling thread to pace repeated
		// steps.
		if (!dragging) {
			return;
		}
		updateSelection(visiblePoint.x + dx, visiblePoint.y + dy);
		try {
			Thread.sleep(20);
		} catch (InterruptedException ignored) {
		}
	}

	/**
	 * Update the current selection based on this mouse coordinates.
	 */
	public void updateSelection(int x, int y) {
		// Normalises to non-negative width and height whichever way the pointer moved; anchor
		// (100,50) and pointer (40,80) give x 40, y 50, width 60, height 30.
		if (x > dragStartX) {
			dragArea.x = dragStartX;
			dragArea.width = x - dragStartX;
		} else {
			dragArea.x = x;
			dragArea.width = dragStartX - x;
		}
		if (y > dragStartY) {
			dragArea.y = dragStartY;
			dragArea.height = y - dragStartY;
		} else {
			dragArea.y = y;
			dragArea.height = dragStartY - y;
		}

		RenderingContext cssCtx = getSharedContext().newRenderingContextInstance();
		Box root = getRootBox();
		// The selection is cleared and rebuilt on every drag event, so shrinking the rectangle
		// deselects boxes it no longer covers.
		clearSelection(root, cssCtx);
		updateSelectionArea(dragArea);
		selectBoxesInArea(dragArea, cssCtx, root);
		repaint(dragArea);

		// scroll to the user's current location
		visiblePoint.setLocation(x, y);
		scrollRectToVisible(visiblePoint);
	}

	/**
	 * Recursively select all Boxes in the <code>area</code> starting from
	 * <code>current</code>.
	 */
	@SuppressWarnings("unchecked")
	private void selectBoxesInArea(Rectangle area, CssContext cssCtx, Box current) {
		// if the box is fully within the drag boundaries,
		// select all of it
		Rectangle boxBounds = current.getPaintingBorderEdge(cssCtx);
		// A box fully inside the area is selected whole and its subtree is skipped; a partly
		// covered box is not selected itself, only descendants lying fully inside.
		if (area.contains(boxBounds)) {
			current.selectAll();
			return;
		}

		// otherwise recurse down the tree to find Boxes within the drag
		// boundaries
		if (current instanceof InlineLayoutBox) {
			// Inline Box children are visited here in addition to getChildren below.
			for (Object child : ((InlineLayoutBox) current).getInlineChildren()) {
				if (child instanceof Box) {
					Box childBox = (Box) child;
					selectBoxesInArea(area, cssCtx, childBox);
				}
			}
		}
		if (current instanceof LineBox) {
			for (Box nfc : (List<Box>) ((LineBox) current).getNonFlowContent()) {
				selectBoxesInArea(area, cssCtx, nfc);
			}
		}
		for (Box child : (List<Box>) current.getChildren()) {
			selectBoxesInArea(area, cssCtx, child);
		}
	}
}
