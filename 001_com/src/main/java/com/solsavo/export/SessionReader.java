package com.solsavo.export;

import com.solsavo.model.Session2;

import java.io.File;
import java.io.IOException;

import org.eclipse.jdt.annotation.NonNull;

public interface SessionReader {

	public default @NonNull Session2 read(final File source) throws IOException {
		return read(source, null);
	}

	public @NonNull Session2 read(File source, Session2 accumulator) throws IOException;

}
