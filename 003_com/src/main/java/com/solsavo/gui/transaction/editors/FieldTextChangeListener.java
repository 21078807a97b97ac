/*
 * Keeps a headers field set in step with a text area: every insert, removal or attribute change in
 * the area's document hands the same area, fields and side to the owning view's updateFields. The
 * three values are fixed at construction, so one listener serves exactly one area.
 */
package com.solsavo.gui.transaction.editors;

import com.solsavo.gui.lib.BetterTextArea;
import com.solsavo.model.TransactionSide;
import com.xk72.proxy.Fields;

import java.util.Objects;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class FieldTextChangeListener implements DocumentListener {
	private BetterTextArea textArea;
	private Fields fields;
	private TransactionSide side;
	private HeadersEditorView owner;
	
	FieldTextChangeListener(final HeadersEditorView editorView, final BetterTextArea textArea, final Fields fields, final TransactionSide side) {
		this.textArea = textArea;
		this.fields = fields;
		this.side = side;
		this.owner = Objects.requireNonNull(editorView);
	}
	
	@Override
	public final void removeUpdate(final DocumentEvent e) {
		this.owner.updateFields(this.textArea, this.fields, this.side);
	}
	
	@Override
	public final void insertUpdate(final DocumentEvent e) {
		this.owner.updateFields(this.textArea, this.fields, this.side);
	}
	
	@Override
	public final void changedUpdate(final DocumentEvent e) {
		// Attribute changes leave the text as it is but are still forwarded.
		this.owner.updateFields(this.textArea, this.fields, this.side);
	}
	
}
