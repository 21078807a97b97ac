/*
 * Wraps one image for clipboard or drag transfer and offers it only in the standard image flavor.
 */
package com.solsavo.gui.transaction.chart;

import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

final class ImageTransferable implements Transferable {

	private final Image image;

	/**
	 * getTransferDataFlavors returns this shared array directly.
	 */
	private static final DataFlavor flavors[] = {
		DataFlavor.imageFlavor
	};

	ImageTransferable(Image image) {
		this.image = image;
	}

	/**
	 * Any flavor other than imageFlavor raises UnsupportedFlavorException instead of returning
	 * null.
	 */
	public final Object getTransferData(DataFlavor flavor)
	throws UnsupportedFlavorException {
		if (isDataFlavorSupported(flavor)) {
			return this.image;
		}
		else {
			throw new UnsupportedFlavorException(flavor);
		}
	}

	public final DataFlavor[] getTransferDataFlavors() {
		return flavors;
	}

	public final boolean isDataFlavorSupported(DataFlavor flavor) {
		return DataFlavor.imageFlavor.equals(flavor);
	}

}
