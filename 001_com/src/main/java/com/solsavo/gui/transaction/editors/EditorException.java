package com.solsavo.gui.transaction.editors;

/**
 * Checked exception for a value an editor rejects. EditableTreeNode swallows it.
 */
public class EditorException extends Exception {
	public EditorException(final String s, final Throwable t) {
		super(s, t);
	}

	public EditorException(final String s) {
		super(s);
	}
}
