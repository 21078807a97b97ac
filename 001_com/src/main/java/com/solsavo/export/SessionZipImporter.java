/*
 * Rebuilds recorded exchanges from a zip archive whose entry names, ignoring directories, look
 * like "<id>-<type>.<ext>". Entries sharing an id fill one exchange: a "meta" JSON entry is read
 * by TransactionJsonReader, and "req", "res" and their "-enc" variants become request or response
 * bodies. Other entries are logged and skipped, and the exchanges go into the session only after
 * the whole archive is read.
 */
package com.solsavo.export;

import com.solsavo.model.RecordedExchange;
import com.solsavo.model.Session2;
import com.xk72.util2.NullSafeJsonReader;
import com.xk72.util.FileUtils;
import com.xk72.util.StringTemplates;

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
public final class SessionZipImporter extends AbstractImporter {

    @Override
    @SneakyThrows
    public final @NonNull Session2 read(File file, Session2 session) {
        final Session2 sess = session != null ? session : new Session2();

        // Transactions keyed by the id prefix of the entry names.
        final Map<String, RecordedExchange> transactions = new HashMap<>();
        try (ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            ZipEntry zipEntry = zipInputStream.getNextEntry();
            while (zipEntry != null) {
                // Discard path from filename.
                final String name = zipEntry.getName();
                final int slash = name.lastIndexOf('/');
                final String rawName = slash != -1 ? name.substring(slash + 1) : name;

                final String extension = StringTemplates.fileExtension(rawName);
                final String baseName = StringTemplates.withoutExtension(rawName);

                // The id ends at the first dash: for a base name "abc-req-enc" the id is "abc" and
                // the type "req-enc", and any further dash stays in the type.
                final int dash = baseName.indexOf('-');
                if (dash != -1) {
                    final String uuid = baseName.substring(0, dash);
                    final String type = baseName.substring(dash + 1);
                    // The exchange is created before the type is checked, so an id whose entries
                    // are all unexpected still yields an empty exchange in the session.
                    final RecordedExchange ycx = transactions.computeIfAbsent(uuid, k -> new RecordedExchange());

                    if ("meta".equals(type)) {
                        if ("json".equals(extension)) {
                            // Reads the current entry straight from the zip stream; the reader is
                            // left unclosed, and getNextEntry moves on past any unread data.
                            final TransactionJsonReader reader =
                                    new TransactionJsonReader(new NullSafeJsonReader(new InputStreamReader(zipInputStream, "UTF-8")));
                            reader.readTransaction(ycx);
                        } else {
                            log.warn("{} contains unexpected file: {}", file, baseName);
                        }
                    } else if ("req".equals(type) || "req-enc".equals(type) || "res".equals(type) || "res-enc".equals(type)) {
                        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        FileUtils.copy(zipInputStream, bytes);
                        // "-enc" marks a body stored still encoded: decoded is false for "req-enc"
                        // and "res-enc", true for "req" and "res".
                        final boolean decoded = !type.endsWith("-enc");
                        if (type.startsWith("req")) {
                            ycx.setRequestBody(bytes.toByteArray());
                            ycx.setRequestBodyDecoded(decoded);
                        } else {
                            ycx.setResponseBody(bytes.toByteArray());
                            ycx.setResponseBodyDecoded(decoded);
                        }
                    } else {
                        log.warn("{} contains unexpected file: {}", file, baseName);
                    }
                } else {
                    log.warn("{} contains unexpected file: {}", file, baseName);
                }

                zipEntry = zipInputStream.getNextEntry();
            }
        }

        // Add transactions to session.
        for (final RecordedExchange ycx : transactions.values()) {
            // HashMap values come in no set order, so the order in the session does not follow the
            // archive.
            sess.addTransaction(ycx);
        }
        return sess;
    }
}
