package com.solsavo.gui.utils;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Save request with no preset file or filter. The chosen file is used unchanged and nothing runs
 * after saving. Subclasses only write.
 */
public abstract class PassThroughFileHandler implements FileSaveRequest {
	@Override public final File getFile() {
		return null;
	}

	@Override public final FileFilter getFileFilter() {
		return null;
	}

	@Override public final File adjustFile(File file, FileFilter filter) {
		return file;
	}

	@Override public final void onSaved(File file) {
	}
}
