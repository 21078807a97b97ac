/*
 * Transferable that pairs the navigator's exchange list with an optional wrapped Transferable from
 * the delegate handler. The transaction flavor is always supported and listed first, and it is
 * answered with the list. Every other flavor is looked up in the wrapped data, and fails when
 * nothing is wrapped.
 */
package com.solsavo.gui.navigator;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.List;

final class TransactionTransferable implements Transferable {
    private Transferable wrapped;
    private List transactions;
    private NavigatorTransferHandler handler;

    TransactionTransferable(NavigatorTransferHandler handler, Transferable wrapped, List transactions) {
        super();
        this.handler = handler;
        this.wrapped = wrapped;
        this.transactions = transactions;
    }

    public final boolean isDataFlavorSupported(DataFlavor flavor) {
        if (NavigatorTransferHandler.transactionFlavor.equals(flavor)) {
            return true;
        }
        if (wrapped != null && wrapped.isDataFlavorSupported(flavor)) {
            return true;
        }
        return false;
    }

    public final DataFlavor[] getTransferDataFlavors() {
        DataFlavor[] delFlavs;
        // Combine this flavor with whatever the delegating TransferHandler gives us.
        if ((delFlavs = wrapped == null ? null : wrapped.getTransferDataFlavors()) == null || delFlavs.length == 0) {
            return new DataFlavor[]{NavigatorTransferHandler.transactionFlavor};
        } else {
            DataFlavor[] newFlavors = new DataFlavor[delFlavs.length + 1];
            newFlavors[0] = NavigatorTransferHandler.transactionFlavor;
            System.arraycopy(delFlavs, 0, newFlavors, 1, delFlavs.length);
            return newFlavors;
        }
    }

    public final Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        if (NavigatorTransferHandler.transactionFlavor.equals(flavor)) {
            // Returns the stored list itself. exportDone later walks this list to remove exchanges
            // after a MOVE.
            return this.transactions;
        }

        if (wrapped != null) {
            return wrapped.getTransferData(flavor);
        } else {
            throw new UnsupportedFlavorException(flavor);
        }
    }
}
