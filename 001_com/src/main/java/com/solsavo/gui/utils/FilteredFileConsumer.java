/*
 * Adapts a FileSaveRequest to the file-writer callback: writeTo hands the chosen file, with the
 * filter fixed at construction, to the request's writeFile.
 */
package com.solsavo.gui.utils;

import java.io.File;
import java.io.IOException;

import javax.swing.filechooser.FileFilter;

final class FilteredFileConsumer implements com.xk72.util.FileWriterAction {
	private FileSaveRequest handler;
	private FileFilter filter;

	FilteredFileConsumer(final FileSaveRequest handler, final FileFilter filter) {
		this.handler = handler;
		this.filter = filter;
	}

	@Override public final void writeTo(File file) throws IOException {
		handler.writeFile(file, filter);
	}
}
