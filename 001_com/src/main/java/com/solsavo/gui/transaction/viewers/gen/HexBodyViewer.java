/*
 * Shows any body as a read-only hex and ASCII dump in a text pane without line wrap, offered
 * whenever the side has a body and placed at tab index 0. createViewer reads the bytes, configures
 * a NonScrollingHexPane, loads the bytes into it and wraps the pane in a TextPaneViewer. A null
 * body yields no viewer.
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

public class HexBodyViewer extends AbstractScrollPaneTransactionViewer {
	public HexBodyViewer() {
		super(TextPaneViewer.class);
	}

	@Override
	public final String getTitle() {
		return "Hex";
	}

	@Override
	public final boolean canView(@NonNull TransactionRecord t,
			@NonNull TransactionSide ts) {
		return hasBody(t, ts);
	}

	@Override
	public final int getTabIndex() {
		return 0;
	}

	@Override
	protected final ViewerContent createViewer(
			@NonNull TransactionRecord ct,
			@NonNull TransactionSide ts) {
		byte[] bytes;
		if ((bytes = readBody(ct, ts)) != null) {
			// The pane is made read-only, unwrapped and styled before the bytes are set, and it is
			// handed to TextPaneViewer only once it is filled.
			NonScrollingHexPane hexField = new NonScrollingHexPane(this);

			hexField.setEditable(false);
			hexField.setLineWrap(false);
			UIUtils.styleTextComponentWithFont(hexField, true);

			hexField.setBytes(bytes);

			return new TextPaneViewer(ct, ts, hexField);
		} else {
			return null;
		}
	}

    /**
     * Hex pane whose scrollRectToVisible does nothing, so any request to scroll the enclosing view
     * to a rectangle leaves the view where it is.
     */
    static class NonScrollingHexPane extends HexAsciiTextPane {
        final HexBodyViewer owner;

        @Override
        public void scrollRectToVisible(Rectangle rect) {
        }

        NonScrollingHexPane(HexBodyViewer owner) {
            // Assigned before the superclass constructor runs, so the field is set during that
            // constructor.
            this.owner = owner;
            super();
        }
    }
}
