package com.solsavo.gui.lib;

import java.awt.datatransfer.DataFlavor;

/**
 * Drag and drop of desktop frames: the flavor the tab strip accepts.
 */
final class DesktopFrameTransferable {

	static final DataFlavor FRAME_FLAVOR = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=" + DesktopFrame.class.getName(), "Desktop Frame");

	private DesktopFrameTransferable() {
	}
}
