package com.solsavo.export;

import com.solsavo.model.Session2;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A {@link SessionExporter} can export a whole session into a file or a stream
 */
public interface SessionExporter {
	/**
	 * Export a session to a file
	 */
	void export(Session2 session, File file) throws IOException;

	/**
	 * Export a session to an output stream
	 */
	void export(Session2 session, OutputStream outputStream) throws IOException;

	/**
	 * Short name of the file format
	 */
	String getFormatName();

	/**
	 * A description of the file format
	 */
	String getDescription();
}
