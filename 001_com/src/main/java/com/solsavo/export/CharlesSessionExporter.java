package com.solsavo.export;

import com.solsavo.model.TransactionCollector;
import com.solsavo.model.TransactionRecord;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes the native session format (.chlz) that SessionZipImporter reads: a zip with one
 * <id>-meta.json entry per transaction, and its bodies as <id>-req and <id>-res entries. A body
 * that is stored still content-encoded goes under -req-enc or -res-enc.
 */
public class CharlesSessionExporter extends AbstractSessionExporter {

	@Override
	public final String getFormatName() {
		return "chlz";
	}

	@Override
	public final void write(final TransactionCollector transactions, final OutputStream out) throws IOException {
		final ZipOutputStream zout = new ZipOutputStream(out);
		int id = 0;
		for (final TransactionRecord tx : transactions.getItems()) {
			id++;
			zout.putNextEntry(new ZipEntry(id + "-meta.json"));
			final Writer writer = new OutputStreamWriter(zout, StandardCharsets.UTF_8);
			final JsonWriter jsonWriter = new JsonWriter(writer);
			new TransactionJSONWriter(jsonWriter).disableBodies().enableExtended().writeTransaction(tx);
			jsonWriter.flush();
			zout.closeEntry();

			writeBody(zout, id + "-req", tx.getRawRequestBody(), tx.isRequestBodyDecoded());
			writeBody(zout, id + "-res", tx.getRawResponseBody(), tx.isResponseBodyDecoded());
		}
		zout.finish();
		zout.flush();
	}

	private static void writeBody(final ZipOutputStream zout, final String name, final byte[] body, final boolean decoded) throws IOException {
		if (body != null) {
			zout.putNextEntry(new ZipEntry(name + (decoded ? "" : "-enc") + ".dat"));
			zout.write(body);
			zout.closeEntry();
		}
	}
}
