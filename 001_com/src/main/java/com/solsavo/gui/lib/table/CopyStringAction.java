/*
 * Menu action that puts the fixed string given at construction on the system clipboard as plain
 * text when triggered.
 */
package com.solsavo.gui.lib.table;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CopyStringAction extends AbstractAction {
	final String string;
	CopyStringAction(final String stringName, final String string){
		super(stringName);
		this.string = string;
	}
	@Override
	public void actionPerformed(final ActionEvent actionEvent){
		final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		final StringSelection stringSelection = new StringSelection(string);
		// A null owner means no callback is made when another application later takes over the
		// clipboard.
		clipboard.setContents(stringSelection,null);
	}
}
