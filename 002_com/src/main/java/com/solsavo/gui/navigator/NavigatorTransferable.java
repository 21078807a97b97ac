/*
 * Transferable that offers the navigator's transaction list under the transaction flavor and
 * forwards every other flavor to optional delegate contents. The transaction flavor is always
 * supported and is always listed first.
 */
package com.solsavo.gui.navigator;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.List;
import java.util.Objects;

final class NavigatorTransferable implements Transferable {
  
  private Transferable contents;
  private List transactions;
    
  /**
   * The handler is only null-checked and is not kept.
   */
  NavigatorTransferable(NavigatorTransferHandler handler, Transferable contents, List transactions) {
    this.contents = contents;
    this.transactions = transactions;
    Objects.requireNonNull(handler);
  }
  
  @Override
  public final boolean isDataFlavorSupported(DataFlavor flavor) {
    if(NavigatorTransferHandler.transactionFlavor.equals(flavor)) {
      return true;
    }
    if(contents != null && contents.isDataFlavorSupported(flavor)) {
      return true;
    }
    return false;
  }
  
  @Override
  public final DataFlavor[] getTransferDataFlavors() {
    DataFlavor[] flavors = contents == null ? null : contents.getTransferDataFlavors();
    if(flavors == null || flavors.length == 0) {
      // With no delegate flavors, the transaction flavor is the only one offered.
      return new DataFlavor[] {NavigatorTransferHandler.transactionFlavor};
    }
    else {
      int len = flavors.length;
      // Prepends the transaction flavor; for example, two delegate flavors produce an array of
      // three with the transaction flavor at index 0.
      DataFlavor[] newFlavors = new DataFlavor[len+1];
      newFlavors[0] = NavigatorTransferHandler.transactionFlavor;
      System.arraycopy(flavors, 0, newFlavors, 1, len);
      return newFlavors;
    }
  }
  
  @Override
  public final Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
    if(NavigatorTransferHandler.transactionFlavor.equals(flavor)) {
      return transactions;
    }
    if(contents != null) {
      // An unknown flavor is left to the delegate contents to reject; this method throws itself
      // only when there are no contents.
      return contents.getTransferData(flavor);
    }
    throw new UnsupportedFlavorException(flavor);
  }
  
}
