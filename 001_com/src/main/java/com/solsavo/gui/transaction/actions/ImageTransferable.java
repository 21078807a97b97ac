/*
 * Puts encoded image bytes on the clipboard under the single image flavor. The bytes are decoded
 * again on each getTransferData call, whatever flavor is asked for. That call blocks for up to ten
 * seconds while the toolkit finishes loading the image.
 */
package com.solsavo.gui.transaction.actions;

import com.xk72.util2.ImageLoadObserver;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

final class ImageTransferable implements Transferable
{
  private final byte[] imageBytes;


  ImageTransferable(final byte[] imageBytes)
  {
    this.imageBytes = imageBytes;
  }


  @Override
  public final Object getTransferData(final DataFlavor flavor)
  {
    Image image = Toolkit.getDefaultToolkit().createImage(imageBytes);

    // Wait up to ten seconds for the image to finish loading
    ImageLoadObserver observer = new ImageLoadObserver();
    // prepareImage returns true only when the image is already fully prepared; otherwise loading
    // goes on in the background and reports to the observer.
    if (!Toolkit.getDefaultToolkit().prepareImage(image, -1, -1, observer))
    {
      synchronized (observer)
      {
        // The flag is checked again while holding the observer's monitor, so a load that finished
        // just after prepareImage does not cost a full wait.
        if (!observer.isLoaded())
        {
          try
          {
            // A timeout or an interrupt just ends the wait, and the image is returned whether or
            // not it finished loading.
            observer.wait(10000L);
          }
          catch (InterruptedException e)
          {
          }
        }
      }
    }
    return image;
  }


  @Override
  public final DataFlavor[] getTransferDataFlavors()
  {
    DataFlavor[] flavors = new DataFlavor[1];
    flavors[0] = DataFlavor.imageFlavor;
    return flavors;
  }


  @Override
  public final boolean isDataFlavorSupported(final DataFlavor flavor)
  {
    return flavor.equals(DataFlavor.imageFlavor);
  }
}
