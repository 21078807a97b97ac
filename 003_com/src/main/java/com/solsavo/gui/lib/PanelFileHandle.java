/*
 * Adapts a SavableJPanel to FileSaveRequest. The chosen file is checked through the panel's
 * approveFile, writing goes through saveToFile and then clears the dirty flag, and onSaved records
 * the file on the panel. A detached handle reports no current file, and no file filter is ever
 * offered.
 */
package com.solsavo.gui.lib;

import com.solsavo.gui.utils.FileSaveRequest;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

import javax.swing.filechooser.FileFilter;

final class PanelFileHandle implements FileSaveRequest {

	private boolean detached;
	private SavableJPanel panel;

	PanelFileHandle(SavableJPanel panel, boolean detached) {
		this.detached = detached;
		Objects.requireNonNull(panel);
		this.panel = panel;
	}

	@Override
	public final File getFile() {
		if (detached) {
			return null;
		}
		return this.panel.file;
	}

	@Override
	public final FileFilter getFileFilter() {
		return null;
	}

	@Override
	public final File adjustFile(File selectedFile, FileFilter fileFilter) {
		return this.panel.approveFile(selectedFile, fileFilter);
	}

	@Override
	public final void onSaved(File fileBeingSaved) {
		this.panel.setFile(fileBeingSaved);
	}

	@Override
	public final void writeFile(File fileToSaveTo, FileFilter fileFilter) throws IOException {
		this.panel.saveToFile(fileToSaveTo);
		// The dirty flag is cleared only if saveToFile returned without throwing.
		this.panel.setDirty(false);
	}

}
