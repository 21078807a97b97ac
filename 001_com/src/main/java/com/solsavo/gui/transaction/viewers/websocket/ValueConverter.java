/*
 * Wraps selected text as a clipboard or drag payload that offers only the plain string flavor.
 */
package com.solsavo.gui.transaction.viewers.websocket;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

import javax.swing.TransferHandler;

final class ValueConverter implements Transferable {
	private String transferText;
	private String selectedText;
	private TransferHandler handler;

	ValueConverter(TransferHandler transferHandler, String selectedText) {
		this.handler = transferHandler;
		this.selectedText = selectedText;
		// transferText is the value that getTransferData hands out, and it starts as the selected
		// text.
		this.transferText = this.selectedText;
	}

	@Override
	public final boolean isDataFlavorSupported(DataFlavor flavor) {
		return DataFlavor.stringFlavor.equals(flavor);
	}

	@Override
	public final DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { DataFlavor.stringFlavor };
	}

	@Override
	public final Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		// Any flavor other than stringFlavor is refused with UnsupportedFlavorException, as the
		// Transferable contract requires, instead of returning some other representation.
		if (!this.isDataFlavorSupported(flavor)) {
			throw new UnsupportedFlavorException(flavor);
		}
		// Every call returns the same string, so repeated requests made during one paste or drop
		// see identical text.
		return this.transferText;
	}
}
