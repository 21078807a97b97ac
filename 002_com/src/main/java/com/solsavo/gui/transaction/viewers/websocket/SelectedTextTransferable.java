/*
 * Carries one string snapshot of the selection to the clipboard and offers it only in the plain
 * string flavour; asking for any other flavour raises UnsupportedFlavorException. The text is
 * fixed when the object is built, so later changes to the selection don't alter what is pasted.
 */
package com.solsavo.gui.transaction.viewers.websocket;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.Objects;

import javax.swing.TransferHandler;

final class SelectedTextTransferable implements Transferable {
    private String text;
    private String selectedText;

    SelectedTextTransferable(final TransferHandler transferHandler, final String selectedText) {
        this.selectedText = selectedText;
        Objects.requireNonNull(transferHandler);
        this.text = this.selectedText;
    }

    @Override
    public final boolean isDataFlavorSupported(final DataFlavor flavor) {
        return DataFlavor.stringFlavor.equals(flavor);
    }

    @Override
    public final DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[]{ DataFlavor.stringFlavor };
    }

    @Override
    public final Object getTransferData(final DataFlavor flavor) throws UnsupportedFlavorException {
        if (!this.isDataFlavorSupported(flavor)) {
            throw new UnsupportedFlavorException(flavor);
        }
        // Returns the snapshot, which is an empty string when nothing was selected.
        return this.text;
    }
}
