/*
 * Carries one image to the clipboard and offers it only as the standard image flavor.
 * getTransferData returns the held image for that flavor and throws UnsupportedFlavorException for
 * any other.
 */
package com.solsavo.gui.transaction.chart;

import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

final class ImageTransferable implements Transferable {

    private static final DataFlavor[] flavors = new DataFlavor[] { DataFlavor.imageFlavor };

    private final Image image;

    ImageTransferable(Image image) {
        this.image = image;
    }

    @Override
    public final Object getTransferData(DataFlavor flavor)
            throws UnsupportedFlavorException {
        if (isDataFlavorSupported(flavor)) {
            return image;
        } else {
            throw new UnsupportedFlavorException(flavor);
        }
    }

    @Override
    public final DataFlavor[] getTransferDataFlavors() {
        return flavors;
    }

    @Override
    public final boolean isDataFlavorSupported(DataFlavor flavor) {
        // Support is decided by equality with the image flavor, so a null flavor is reported as
        // unsupported.
        return DataFlavor.imageFlavor.equals(flavor);
    }
}
