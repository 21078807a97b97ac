package com.solsavo.gui.transaction.editors2;

import com.solsavo.gui.find.SearchHit;
import com.solsavo.model.TransactionSide;
import com.solsavo.model.TransactionRecord;

import javax.swing.JComponent;
import javax.swing.JTextPane;
import javax.swing.text.JTextComponent;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Implementation of a transaction viewer that uses a text pane as a backing.
 *
 */
public class TextPaneViewer extends TextEditorBase
{
	/** The text pane on which we are based. */
	@NonNull
	private final JTextComponent textComponent;

	/**
	 * Builds a transaction viewer.
	 *
	 * @see ViewerBase
	 * @param textComponent A configured component for display.
	 */
	public TextPaneViewer(@NonNull TransactionRecord transaction, TransactionSide kind, @NonNull JTextPane textComponent)
	{
		super(transaction, kind);

		this.textComponent = textComponent;
	}

	@Override
	protected final JTextComponent getTextComponent()
	{
		return this.textComponent;
	}

	@Override
	public final @NonNull JComponent createComponent()
	{
		// The pane is returned as it is, with no scroll pane around it.
		return this.textComponent;
	}

	@Override
	public final void bindSearch(@NonNull SearchHit hit)
	{
		// Focus is requested before selecting because Swing's default caret hides the selection
		// while the component is unfocused.
		this.textComponent.requestFocusInWindow();
		this.textComponent.select(hit.getStart(), hit.getEnd());
	}
}
