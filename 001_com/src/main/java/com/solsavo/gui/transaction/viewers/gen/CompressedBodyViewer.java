/*
 * Shows a request or response body that is still content-encoded as read-only hex and ASCII.
 * canView offers the tab only when the side has a body, a content encoding is set for that side
 * and the body is not flagged as decoded. createViewer then loads the raw body bytes into a
 * HexAsciiTextPane and wraps the pane in a TextPaneViewer.
 */
package com.solsavo.gui.transaction.viewers.gen;

import com.solsavo.gui.transaction.editors2.TextPaneViewer;
import com.solsavo.gui.transaction.lib.HexAsciiTextPane;
import com.solsavo.gui.transaction.viewers.lib.AbstractScrollPaneTransactionViewer;
import com.solsavo.gui.transaction.viewers.lib.ViewerContent;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;

import java.awt.Rectangle;

import org.eclipse.jdt.annotation.NonNull;

public class CompressedBodyViewer extends AbstractScrollPaneTransactionViewer {

	public CompressedBodyViewer() {
		super(TextPaneViewer.class);
	}

	@Override
	public final String getTitle() {
		return "Compressed";
	}

	@Override
	public final boolean canView(@NonNull TransactionRecord exchange, @NonNull TransactionSide side) {
		if (!hasBody(exchange, side)) {
			return false;
		}

		switch (side) {
			case REQUEST:
				return exchange.getRequestContentEncoding() != null && !exchange.isRequestBodyDecoded();

			case RESPONSE:
				return exchange.getResponseContentEncoding() != null && !exchange.isResponseBodyDecoded();
		}

		// Reached only for a side the switch does not name, because the switch has no default
		// branch.
		throw new IllegalArgumentException("Unsupported side: " + side);
	}

	@Override
	public final int getTabIndex() {
		return 0;
	}

	@Override
	protected final ViewerContent createViewer(@NonNull TransactionRecord exchange, @NonNull TransactionSide side) {
		byte[] rawBody;
		HexAsciiTextPane view;

		// When the side has no raw body, no pane is built and null is returned.
		if ((rawBody = exchange.getRawBody(side)) != null) {
			view = new HexAsciiTextPane();

			// The pane is a fixed dump of the bytes, so it is read-only and does not wrap lines.
			view.setEditable(false);
			view.setLineWrap(false);

			UIUtils.styleTextComponentWithFont(view, true);

			view.setBytes(rawBody);

			return new TextPaneViewer(exchange, side, view);
		}

		return null;
	}

    static class NonScrollingHexPane extends HexAsciiTextPane {
        final CompressedBodyViewer owner;

        /**
         * Every request to scroll a rectangle into view is ignored, so the enclosing scroll pane
         * keeps its current position.
         */
        @Override
        public void scrollRectToVisible(Rectangle rect) {
        }

        NonScrollingHexPane(CompressedBodyViewer owner) {
            this.owner = owner;
            super();
        }
    }
}
