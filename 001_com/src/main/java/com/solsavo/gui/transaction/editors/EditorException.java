package com.solsavo.gui.transaction.editors;

/**
 * Thrown for a value an editor rejects. EditableTreeNode swallows it.
 */
public class EditorException extends RuntimeException {
	public EditorException(final String s, final Throwable t) {
		super(s, t);
	}

	public EditorException(final String s) {
		super(s);
	}
}
