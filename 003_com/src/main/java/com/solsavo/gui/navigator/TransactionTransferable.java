/*
 * Transferable that pairs a list of transactions with an optional wrapped transferable. Its own
 * flavor is listed first and answered from the list, while every other flavor goes to the wrapped
 * transferable.
 */
package com.solsavo.gui.navigator;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.List;
import java.util.Objects;

final class TransactionTransferable implements Transferable {
  /**
   * Null when the delegate exported nothing. Every method checks this before using it.
   */
  private Transferable wrapped;
  private List transactions;

  TransactionTransferable(NavigatorTransferHandler handler, Transferable wrapped, List transactions) {
    this.wrapped = wrapped;
    this.transactions = transactions;
    Objects.requireNonNull(handler);
  }

  @Override
  public final boolean isDataFlavorSupported(DataFlavor dataflavor) {
    return NavigatorTransferHandler.transactionFlavor.equals(dataflavor) || wrapped != null && wrapped.isDataFlavorSupported(dataflavor);
  }

  @Override
  public final DataFlavor[] getTransferDataFlavors() {
    DataFlavor[] arr;

    DataFlavor[] flavors;


    // With no wrapped flavors, the result holds only the transaction flavor. If the wrapped
    // transferable offers 2 flavors, the result has 3, and the transaction flavor is at index 0.
    if ((arr = wrapped == null ? null : wrapped.getTransferDataFlavors()) == null || arr.length == 0) { (flavors = new DataFlavor[1])[0] = NavigatorTransferHandler.transactionFlavor; }
    else {
      (flavors = new DataFlavor[arr.length + 1])[0] = NavigatorTransferHandler.transactionFlavor;
      System.arraycopy(arr, 0, flavors, 1, arr.length);
    }

    return flavors;
  }

  @Override
  public final Object getTransferData(DataFlavor dataflavor) throws UnsupportedFlavorException, IOException {
    // Returns the held list itself for the transaction flavor. Any other flavor needs a wrapped
    // transferable, or the call throws UnsupportedFlavorException.
    if (NavigatorTransferHandler.transactionFlavor.equals(dataflavor)) { return transactions; }
    if (wrapped != null) { return wrapped.getTransferData(dataflavor); }
    else { throw new UnsupportedFlavorException(dataflavor); }
  }
}
