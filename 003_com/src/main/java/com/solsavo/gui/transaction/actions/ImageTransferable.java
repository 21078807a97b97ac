package com.solsavo.gui.transaction.actions;

import com.xk72.io.ImageLoadObserver;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * Offers raw image bytes as an image flavor; the bytes are decoded only when the data is
 * requested, and any other flavor is refused.
 */
final class ImageTransferable implements Transferable {
  private final byte[] imageBytes;

  ImageTransferable(final byte[] imageBytes) {
    this.imageBytes = imageBytes;
  }

  @Override
  public final Object getTransferData(final DataFlavor flavor) throws UnsupportedFlavorException {
    if (!isDataFlavorSupported(flavor))
      throw new UnsupportedFlavorException(flavor);
    final Image image = Toolkit.getDefaultToolkit().createImage(this.imageBytes);
    final ImageLoadObserver observer = new ImageLoadObserver();
    // prepareImage returns true when the image is already loaded, which skips the wait.
    if (!Toolkit.getDefaultToolkit().prepareImage(image, -1, -1, observer))
      synchronized (observer) {
        // wait at most ten seconds for the image to finish loading
        if (!observer.isDone())
          try {
            // Relies on the observer notifying its own monitor when loading ends; after a timeout
            // or interrupt the image is returned possibly incomplete.
            observer.wait(10000L);
          } catch (InterruptedException ex) {
          }
      }
    return image;
  }

  @Override
  public final DataFlavor[] getTransferDataFlavors() {
    DataFlavor[] flavors;
    (flavors = new DataFlavor[1])[0] = DataFlavor.imageFlavor;
    return flavors;
  }

  @Override
  public final boolean isDataFlavorSupported(final DataFlavor flavor) {
    return flavor.equals(DataFlavor.imageFlavor);
  }
}
