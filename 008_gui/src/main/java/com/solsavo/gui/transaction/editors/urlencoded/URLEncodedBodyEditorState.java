/*
 * Carries what URLEncodedBodyEditor builds between creating and saving the editor. The
 * transaction, side and table go to zFSD, while the typed table and parser are kept here for the
 * save step to read back.
 */
package com.solsavo.gui.transaction.editors.urlencoded;

import com.solsavo.gui.transaction.qTwO.zFSD;
import com.solsavo.lib.qhDa;
import com.solsavo.model.DVEE;
import com.solsavo.model.TransactionSide;

import javax.swing.JPanel;
import javax.swing.JTable;

import org.eclipse.jdt.annotation.NonNull;

class URLEncodedBodyEditorState extends zFSD {
	private final @NonNull JTable table;
	private final @NonNull qhDa parser;
	
	URLEncodedBodyEditorState(@NonNull final DVEE dvee, TransactionSide side, @NonNull final JTable table, @NonNull final qhDa parser, final JPanel control) {
		super(dvee, side, table);
		this.table = table;
		this.parser = parser;
		
		// The control panel goes to the inherited yFVT only after both fields are set.
		yFVT(control);
	}
	
	public final JTable getTable() {
		return table;
	}
	
	public final qhDa getParser() {
		return parser;
	}
}
