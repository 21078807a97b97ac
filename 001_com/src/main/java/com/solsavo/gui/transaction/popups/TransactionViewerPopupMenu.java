package com.solsavo.gui.transaction.popups;

import com.solsavo.gui.session.popups.TransactionPopupMenu;
import com.solsavo.gui.transaction.actions.Base64DecodeAction;
import com.solsavo.model.TransactionRecord;

import java.awt.Component;

import javax.swing.text.JTextComponent;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Context menu of a transaction viewer: the transaction's own entries (copy, save, export, compose,
 * repeat, view as), without the session navigator's entries; over a text viewer also Base 64 Decode
 * of its selected text. Subclasses add their own entries in prepare and call super.prepare for these.
 */
public class TransactionViewerPopupMenu extends TransactionPopupMenu {

	public TransactionViewerPopupMenu(@NonNull TransactionRecord transaction) {
		super(transaction, null, null, null);
	}

	@Override
	protected void prepare(Component component, int x, int y) {
		prepare(false);
		if (component instanceof JTextComponent text) {
			addSeparator();
			add(new Base64DecodeAction.TextComponent(text));
		}
	}
}
