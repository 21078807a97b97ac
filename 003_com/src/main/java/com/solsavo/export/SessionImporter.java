package com.solsavo.export;

import com.solsavo.model.Session2;

import java.io.File;
import java.io.IOException;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Reads a session file into the given session, or into a new one when none is passed, and returns it.
 */
public interface SessionImporter {

	public @NonNull Session2 importSession(File source, Session2 accumulator) throws IOException;

	public default @NonNull Session2 importSession(final File source) throws IOException {
		return importSession(source, null);
	}

	// The names under which the file managers call it.

	public default @NonNull Session2 read(final File source) throws IOException {
		return importSession(source, null);
	}

	public default @NonNull Session2 read(final File source, final Session2 accumulator) throws IOException {
		return importSession(source, accumulator);
	}

	public default @NonNull Session2 importFile(final File source) throws IOException {
		return importSession(source, null);
	}

	public default @NonNull Session2 importFile(final File source, final Session2 accumulator) throws IOException {
		return importSession(source, accumulator);
	}
}
