/*
 * Reads a zip archive of per-transaction entries into a session, appending to the given session or
 * to a new one. Entries are grouped by the transaction ID before the first dash of their base
 * name. A meta.json entry fills the transaction's fields through TransactionJSONReader, and req,
 * res, req-enc and res-enc entries supply the raw bodies. Only after the whole archive is read are
 * the grouped transactions added, in HashMap order rather than archive order.
 */
package com.solsavo.export;

import com.solsavo.model.TransactionRecord;
import com.solsavo.model.Session2;
import com.xk72.io.NullableJsonReader;
import com.xk72.util.FileUtil;
import com.xk72.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import org.eclipse.jdt.annotation.NonNull;

@Slf4j
public final class SessionZipImporter extends AbstractSessionImporter {
	@Override
	@SneakyThrows
	public final @NonNull Session2 importSession(final File file, final Session2 session) {
		final Session2 result = session != null ? session : new Session2();

		final Map<String, TransactionRecord> txs = new HashMap<>();
		try (final ZipInputStream zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(file)))) {
			for (ZipEntry ze = zin.getNextEntry(); ze != null; ze = zin.getNextEntry()) {
				String entryName = ze.getName();

				String name = entryName;
				// Only the part after the last slash is used, so a/b/7-meta.json is treated as
				// 7-meta.json.
				final int slash = entryName.lastIndexOf('/');
				if (slash != -1) {
					name = entryName.substring(slash + 1);
				}
				if (name.startsWith(".")) continue;

				final String ext = StringUtil.getExtension(name);
				name = StringUtil.removeExtension(name);
				final int dash = name.indexOf('-');
				if (dash != -1) {
					final String txID = name.substring(0, dash);
					final String tag = name.substring(dash + 1);
					// The transaction is created on the first entry with this ID, even if its tag
					// turns out to be unknown, so such an entry still produces an added
					// transaction.
					final TransactionRecord tx = txs.computeIfAbsent(txID, k -> new TransactionRecord());
					if ("meta".equals(tag)) {
						if ("json".equals(ext)) {
							// The reader is not closed, since closing it would close zin and stop
							// the loop over further entries.
							final NullableJsonReader reader = new NullableJsonReader(new InputStreamReader(zin, "UTF-8"));
							new TransactionJSONReader(reader).readTransaction(tx);
							continue;
						} else {
							log.warn("{} contains unexpected file: {}", file, name);
							continue;
						}
					} else if ("req".equals(tag) || "req-enc".equals(tag) || "res".equals(tag) || "res-enc".equals(tag)) {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						FileUtil.copy(zin, baos);

						// For example, 12-res-enc.bin gives ID 12 and tag res-enc, so its bytes
						// become the response body, marked not decoded.
						boolean decoded = !tag.endsWith("-enc");
						if (tag.startsWith("req")) {
							tx.setRequestBody(baos.toByteArray());
							tx.setRequestBodyDecoded(decoded);
						} else {
							tx.setResponseBody(baos.toByteArray());
							tx.setResponseBodyDecoded(decoded);
						}
						continue;
					}
				}

				// Reached for names without a dash, for unknown tags and for dot-free warnings;
				// dot-prefixed names were already skipped silently.
				log.warn("{} contains unexpected file: {}", file, name);
			}
		}

		for (final TransactionRecord tx : txs.values()) {
			result.addTransaction(tx);
		}

		return result;
	}
}
