/*
 * Contract for exporters: write a whole session to a stream or file, or only collected
 * transactions to a file, and report the format's name and description.
 */
package com.solsavo.export;

import com.solsavo.model.Session2;
import com.solsavo.model.TransactionCollector;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public interface Exporter {

	public void export(Session2 session, OutputStream out) throws IOException;

	public void export(Session2 session, File dest) throws IOException;

	/**
	 * Exports only the collected transactions, for example a selection.
	 */
	public void export(TransactionCollector transactions, File dest) throws IOException;

	/**
	 * Delegates straight to export(session, dest).
	 */
	public default void exportToFile(Session2 session, File dest) throws IOException {
		export(session, dest);
	}

	public String getFormatName();

	public String getDescription();

}
