/*
 * Provides an editable Headers tab. createViewer fills a text area with the transaction's headers
 * and attaches a listener that re-parses every change into a cloned Fields, then refreshes the
 * registered Refreshable. Only when the tab is left does onDeselect parse the final text into the
 * transaction's own headers, so typing never changes them directly.
 */
package com.solsavo.gui.transaction.editors;

import com.solsavo.CharlesContext;
import com.solsavo.gui.lib.BetterTextArea;
import com.solsavo.gui.transaction.editors2.TextPaneViewer;
import com.solsavo.gui.transaction.viewers.Refreshable;
import com.solsavo.gui.transaction.viewers.TransactionViewerCallback;
import com.solsavo.gui.transaction.viewers.lib.AbstractScrollPaneTransactionViewer;
import com.solsavo.gui.transaction.viewers.lib.ViewerContent;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.xk72.proxy.Fields;
import com.xk72.proxy.http.HttpFields;
import com.xk72.util.StringUtil;

import javax.swing.text.JTextComponent;


import org.eclipse.jdt.annotation.NonNull;

public final class HeadersEditor extends AbstractScrollPaneTransactionViewer implements TransactionViewerCallback {

	//--[ Constructors/Destructor ]---------------------------------------------------------
	
	public HeadersEditor() {
		super(TextPaneViewer.class);
	}

	@Override
	public final String getTitle() {
		return "Headers";
	}

	@Override
	public final boolean canView(@NonNull final TransactionRecord transaction, @NonNull final TransactionSide side) {
		return true;
	}

	@Override
	public final int getTabIndex() {
		return 200;
	}

	/**
	 * Written by addListener and cleared by dispose2, hence volatile; applyText does nothing while
	 * it is null.
	 */
	private volatile Refreshable viewer2; 
	
	@Override
	public final void addListener(final Refreshable viewer) {
		this.viewer2 = viewer;
	}
	
	@Override
	public final void dispose2() {
		this.viewer2 = null;
	}
	
	/**
	 * Returns false only when parsing throws, and shows the error only when not silent. Null
	 * headers count as success with nothing to do.
	 */
	private static boolean parseHeaders(final boolean silent, final @NonNull TextPaneViewer vje) {
		final TransactionRecord transaction = vje.getTransaction();
		final TransactionSide side = vje.getSide();
		final Fields headers = transaction.getHeaders(side);
		if (headers==null) return true;

		if (!(headers instanceof HttpFields)) {
			throw new IllegalStateException("HeadersEditor only supports HttpFields");
		}
		
		try {
			final boolean isRequest = vje.getSide()==TransactionSide.REQUEST;
			final String text = ((JTextComponent)vje.createComponent()).getText();
			// Text that is only whitespace, for example after every line is deleted, resets the
			// headers instead of being parsed.
			if (text.trim().isEmpty()) {
				headers.reset();
			}
			else {
				((HttpFields)headers).parse(text, isRequest);
			}
			
			// Only for the request side, parseRequest is then called on the transaction.
			if (isRequest) vje.getTransaction().parseRequest();
		} catch (Exception e) {
			if (!silent) {
				CharlesContext.getInstance().error("Failed to parse headers: " + e.getMessage());
			}
			return false;
		}
		return true;
	}
	
	protected final void applyText(final JTextComponent textArea, final Fields headers, final @NonNull TransactionSide side) {
		// The field is read once into a local, so a concurrent dispose2 cannot null it between the
		// check and refresh().
		var viewer = this.viewer2;
		if (viewer != null) {
			try {
				// Parses into the cloned fields held by the listener, not the transaction's own
				// headers.
				headers.parse(textArea.getText(), side==TransactionSide.REQUEST);
				viewer.refresh();
			} catch (Throwable t) {
				// incomplete text while typing is ignored
			}
		}
	}
	
	@Override
	protected final ViewerContent createViewer(@NonNull final TransactionRecord transaction, @NonNull final TransactionSide side) {
		Fields headers = null;
		final BetterTextArea textArea = new BetterTextArea();
			textArea.setEditable(true);
			UIUtils.styleTextComponent(textArea);
		
		// Without headers the area is still editable but has no listener, so nothing is parsed
		// while typing.
		if ((headers = transaction.getHeaders(side))!=null) {
			final Fields editedHeaders = headers.clone();
			// The listener is added before setText, so loading the initial text already passes
			// through applyText.
			textArea.getDocument().addDocumentListener(new EditorDocumentListener(this, textArea, editedHeaders, side));
			textArea.setText(StringUtil.normalizeLineEndings(headers.toString()));
			return new TextPaneViewer(transaction, side, textArea);
		}
		return new TextPaneViewer(transaction, side, textArea);
	}

	@Override
	protected final boolean onDeselect(final boolean silent, final @NonNull ViewerContent viewerJustUserEdited) {
		return parseHeaders(silent, (TextPaneViewer) viewerJustUserEdited);
	}

}
