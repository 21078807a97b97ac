/*
 * Keeps a headers copy in step with a text area: every insert, removal or attribute change in the
 * document makes the owning HeadersEditor re-parse the whole text into the given fields through
 * applyText.
 */
package com.solsavo.gui.transaction.editors;

import com.solsavo.gui.lib.BetterTextArea;
import com.solsavo.model.TransactionSide;
import com.xk72.proxy.Fields;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class EditorDocumentListener implements DocumentListener {

	private BetterTextArea textArea;
	private Fields fields;
	private TransactionSide side;
	private HeadersEditor editor;
	
	EditorDocumentListener(final HeadersEditor editor, final BetterTextArea textArea, final Fields fields, final TransactionSide side) {
		this.editor = editor;
		this.textArea = textArea;
		this.fields = fields;
		this.side = side;
	}
	
	@Override
	public final void removeUpdate(DocumentEvent e) {
		editor.applyText(textArea, fields, side);
	}
	
	@Override
	public final void insertUpdate(DocumentEvent e) {
		editor.applyText(textArea, fields, side);
	}
	
	@Override
	public final void changedUpdate(DocumentEvent e) {
		editor.applyText(textArea, fields, side);
	}
}
