/*
 * Clipboard payload that carries one fixed string and offers it only in the standard string
 * flavor.
 */
package com.solsavo.gui.transaction.viewers.websocket;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.Objects;

final class StringTransferable implements Transferable {
    private String text;
    private String content;

    StringTransferable(Object owner, String text) {
        this.text = text;
        // The owner is only checked for null and is never stored.
        Objects.requireNonNull(owner);
        // content holds the same string as text, and getTransferData hands it out unchanged.
        this.content = this.text;
    }

    @Override
    public final boolean isDataFlavorSupported(DataFlavor flavor) {
        return DataFlavor.stringFlavor.equals(flavor);
    }

    @Override
    public final DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[]{DataFlavor.stringFlavor};
    }

    @Override
    public final Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        // Any flavor other than stringFlavor raises UnsupportedFlavorException instead of
        // returning data.
        if (!this.isDataFlavorSupported(flavor)) {
            throw new UnsupportedFlavorException(flavor);
        } else {
            return this.content;
        }
    }
}
