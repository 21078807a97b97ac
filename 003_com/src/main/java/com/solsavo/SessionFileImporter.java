/*
 * Picks a reader or writer for session files by file extension and passes each loaded session to
 * the registered persisters. The extension filters built in the constructor drive every choice.
 * importFiles and loadFiles test the filters in a fixed order, and any file that matches none is
 * wrapped as a raw response body. saveSession picks an exporter the same way. Persisters sit in a
 * lazily created list guarded by this object's monitor, and they are called on a copy of it taken
 * under that lock.
 */
package com.solsavo;

import com.solsavo.export.HarExporter;
import com.solsavo.export.JsonExporter;
import com.solsavo.export.ChlsExporter;
import com.solsavo.export.SessionTraceImporter;
import com.solsavo.export.XmlSessionImporter;
import com.solsavo.export.pcap.PcapSessionImporter;
import com.solsavo.lib.ExtensionFileFilter;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.Session2;
import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyEventStatus;
import com.xk72.proxy.http.HttpFields;
import com.xk72.util.FileUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.eclipse.jdt.annotation.NonNull;

public class SessionFileImporter implements SessionManager {
  /**
   * Null until the first setActiveSession call; read and written only while holding this object's
   * monitor.
   */
  private List<ModelPersister> listeners;
  public final ExtensionFileFilter charlesSessionType = new ExtensionFileFilter();
  public final ExtensionFileFilter legacySessionType;
  public final ExtensionFileFilter amfType;
  public final ExtensionFileFilter jsonType;
  public final ExtensionFileFilter traceType;
  public final ExtensionFileFilter xmlSessionType;
  public final ExtensionFileFilter harType;
  public final ExtensionFileFilter sazType;
  public final ExtensionFileFilter pcapType;
  /**
   * Used only by saveSession, so CSV files can be written, but on import a .csv file falls through
   * to importGeneric as a raw file.
   */
  private ExtensionFileFilter csvType;
  public final ExtensionFileFilter jsonSessionType;

  public SessionFileImporter() {
    charlesSessionType.addExtension("chlz");
    charlesSessionType.setDescription("Charles Session");

    legacySessionType = new ExtensionFileFilter();
    legacySessionType.addExtension("chls");
    legacySessionType.setDescription("Legacy Charles Session File");

    amfType = new ExtensionFileFilter();
    amfType.addExtension("amf");
    amfType.addExtension("amf0");
    amfType.addExtension("amf3");
    amfType.setDescription("AMF Dumps");

    jsonType = new ExtensionFileFilter();
    jsonType.addExtension("json");
    jsonType.setDescription("JSON Dumps");

    traceType = new ExtensionFileFilter();
    traceType.addExtension("trace");
    traceType.setDescription("HTTP Trace Files");

    xmlSessionType = new ExtensionFileFilter();
    xmlSessionType.addExtension("chlsx");
    xmlSessionType.addExtension("xml");
    xmlSessionType.setDescription("XML Session File");

    jsonSessionType = new ExtensionFileFilter();
    jsonSessionType.addExtension("chlsj");
    jsonSessionType.setDescription("JSON Session File");

    harType = new ExtensionFileFilter();
    harType.addExtension("har");
    harType.setDescription("HTTP Archive");

    sazType = new ExtensionFileFilter();
    sazType.addExtension("saz");
    sazType.setDescription("Fiddler session");

    pcapType = new ExtensionFileFilter();
    pcapType.addExtension("pcap");
    pcapType.setDescription("Libpcap Files");

    csvType = new ExtensionFileFilter("csv", "Comma Separated File");
  }

  /**
   * Appends rather than replaces, so every persister registered stays in the list; registering the
   * same one twice makes it receive each notification twice.
   */
  @Override
  public final synchronized void setActiveSession(final ModelPersister recorder) {
    if (listeners == null)
      listeners = new ArrayList<>();
    listeners.add(recorder);
  }

  /**
   * Calls save on each registered persister and returns the same session, so callers can wrap an
   * importer result inline; with no persisters registered it just returns the session.
   */
  private @NonNull Session2 notifyListeners(final @NonNull Session2 session) {
    // Copy under the lock so listeners are called without holding it
    List<ModelPersister> snapshot;
    synchronized (this) {
      snapshot = listeners != null ? new ArrayList<>(listeners) : null;
    }
    // Iterating the copy also means a persister registered during the loop cannot cause a
    // ConcurrentModificationException here; it is first notified on the next call.
    if (snapshot != null) {
      for (final ModelPersister persister :
          snapshot) {
        persister.save((session));
      }
    }
    return session;
  }

  /**
   * Same snapshot pattern as notifyListeners, but calls saveTo with the source file; importFiles
   * uses it for every per-file branch except trace and pcap imports.
   */
  private @NonNull Session2 notifyListenersWithFile(@NonNull final Session2 session, final File file) {
    List<ModelPersister> snapshot;
    synchronized (this) {
      snapshot = listeners != null ? new ArrayList<>(listeners) : null;
    }
    if (snapshot != null) {
      for (final ModelPersister persister :
          snapshot) {
        persister.saveTo(session, (file));
      }
    }
    return session;
  }

  /**
   * Builds a fresh empty session, passes it to delete on each registered persister and returns it,
   * so the result is never a previously loaded session.
   */
  @Override
  public final Session2 getActiveSession() {
    final Session2 session = new Session2();
    List<ModelPersister> snapshot;
    synchronized (this) {
      snapshot = listeners != null ? new ArrayList<>(listeners) : null;
    }
    if (snapshot != null) {
      for (final ModelPersister persister :
          snapshot) {
        persister.delete((session));
      }
    }
    return session;
  }

  /**
   * Returns one session per structured file, in input order, plus at most one session collecting
   * all raw files (AMF, JSON dumps, unrecognised extensions). For example, [a.chlz, x.amf, b.har,
   * y.bin] yields the a.chlz session, the b.har session, then one session holding two raw
   * transactions, added last.
   */
  public final Collection<Session2> importFiles(final File[] files) throws IOException {
    final Collection<Session2> result = new ArrayList<>();
    // Shared accumulator for raw files; stays null unless at least one raw file is seen.
    Session2 session = null;
    for (final File f :
        files) {
      // Filters are tested top to bottom and the first match wins; a file matching none falls to
      // importGeneric, so no file is skipped.
      if (charlesSessionType.accept(f)) {
        result.add(notifyListenersWithFile(readCharlesSession(f), f));
      } else if (legacySessionType.accept(f)) {
        result.add(notifyListenersWithFile(readLegacySession(f), f));
      } else if (amfType.accept(f)) {
        session = importAmf(f, session);
      } else if (traceType.accept(f)) {
        result.add(notifyListeners(importTrace(f, null)));
      } else if (jsonType.accept(f)) {
        session = importJson(f, session);
      } else if (xmlSessionType.accept(f)) {
        result.add(notifyListenersWithFile(importXmlSession(f, null), f));
      } else if (jsonSessionType.accept(f)) {
        result.add(notifyListenersWithFile(importJsonSession(f, null), f));
      } else if (harType.accept(f)) {
        result.add(notifyListenersWithFile(importHar(f, null), f));
      } else if (sazType.accept(f)) {
        result.add(notifyListenersWithFile(importSaz(f, null), f));
      } else if (pcapType.accept(f)) {
        result.add(notifyListeners(importPcap(f, null)));
      } else {
        session = importGeneric(f, session);
      }
    }
    // Raw-file persisters are notified once, after every raw file is gathered, using save since
    // this session has no single source file.
    if (session != null) {
      notifyListeners(session);
      result.add(session);
    }
    return result;
  }

  @Override
  public final Collection<Session2> loadSessions(final List<File> files) throws IOException {
    // Converts to an array and delegates, so the result follows importFiles' grouping.
    return importFiles(files.toArray(new File[files.size()]));
  }

  /**
   * Unlike importFiles, gathers every file into one new session and notifies persisters once, with
   * save, at the end. Charles, legacy, trace and pcap results are merged in; the XML, JSON
   * session, HAR and SAZ importers receive the session and their return value is not used; raw
   * files are added as transactions directly.
   */
  public final Session2 loadFiles(final File[] files) throws IOException {
    Session2 session = new Session2();
    for (final File f :
        files) {
      if (charlesSessionType.accept(f)) {
        session.merge(readCharlesSession(f));
      } else if (legacySessionType.accept(f)) {
        session.merge(readLegacySession(f));
      } else if (amfType.accept(f)) {
        session = importAmf(f, session);
      } else if (traceType.accept(f)) {
        session.merge(importTrace(f, session));
      } else if (jsonType.accept(f)) {
        session = importJson(f, session);
      } else if (xmlSessionType.accept(f)) {
        importXmlSession(f, session);
      } else if (jsonSessionType.accept(f)) {
        importJsonSession(f, session);
      } else if (harType.accept(f)) {
        importHar(f, session);
      } else if (sazType.accept(f)) {
        importSaz(f, session);
      } else if (pcapType.accept(f)) {
        session.merge(importPcap(f, session));
      } else {
        session = importGeneric(f, session);
      }
    }
    notifyListeners(session);
    return session;
  }

  @Override
  public final Session2 loadSession(final File f) throws IOException {
    // With one file, each branch of importFiles adds exactly one session, so this returns that
    // session.
    final Collection<Session2> session = importFiles(new File[]{f});
    if (!session.isEmpty()) {
      return session.iterator().next();
    }
    return null;
  }

  /**
   * Chooses an exporter from the target's extension in the listed order and returns false without
   * writing when none matches, as for .amf, .json, .saz or .pcap targets.
   */
  @Override
  public final boolean saveSession(final Session2 session, final File f) throws IOException {
    com.solsavo.export.Exporter exporter;
    if (charlesSessionType.accept(f)) {
      exporter = new com.solsavo.export.CharlesSessionExporter();
    } else if (legacySessionType.accept(f)) {
      exporter = new ChlsExporter();
    } else if (csvType.accept(f)) {
      exporter = new com.solsavo.export.CsvExporter();
    } else if (traceType.accept(f)) {
      exporter = new com.solsavo.export.TraceExporter();
    } else if (xmlSessionType.accept(f)) {
      exporter = new com.solsavo.export.XmlExporter();
    } else if (jsonSessionType.accept(f)) {
      exporter = new JsonExporter();
    } else if (harType.accept(f)) {
      exporter = new HarExporter();
    } else {
      return false;
    }
    exporter.export(session, f);
    return true;
  }

  private static @NonNull Session2 readCharlesSession(final File f) throws IOException {
    return new com.solsavo.export.SessionZipImporter().importSession(f);
  }

  private static @NonNull Session2 readLegacySession(final File f) throws IOException {
    return new com.solsavo.export.SerializedSessionImporter().importSession(f);
  }

  /**
   * The raw-file helpers create a session only when given null, so in importFiles the first raw
   * file creates the accumulator and later ones add to it.
   */
  private Session2 importAmf(final File f, final Session2 session) throws IOException {
    final Session2 s = session != null ? session : new Session2();
    importRawFile(f, "application/x-amf", s);
    return s;
  }

  private Session2 importJson(final File f, final Session2 session) throws IOException {
    final Session2 s = session != null ? session : new Session2();
    importRawFile(f, "text/json", s);
    return s;
  }

  private Session2 importGeneric(final File f, final Session2 session) throws IOException {
    final Session2 s = session != null ? session : new Session2();
    importRawFile(f, null, s);
    return s;
  }

  // Wraps the file's bytes as the response body of a single imported transaction
  private static void importRawFile(final File f, final String mimeType, final Session2 session) throws IOException {
    // The whole file is read before the record is built, so a read failure leaves the session
    // unchanged.
    final byte[] bytes = readFileBytes(f);
    final TransactionRecord recordedTransaction = new TransactionRecord();
    // Synthetic location: a file named dump.amf shows as host Imported with path /dump.amf.
    recordedTransaction.setHost("Imported");
    recordedTransaction.setPath("/" + f.getName());
    recordedTransaction.setStatus(ProxyEventStatus.COMPLETE);
    // Every timestamp is the file's last-modified time, so the transaction has zero duration;
    // File.lastModified returns 0 when the time cannot be read, giving the epoch.
    recordedTransaction.setStartTime(new Date(f.lastModified()));
    recordedTransaction.setRequestBeginTime(new Date(f.lastModified()));
    recordedTransaction.setRequestCompleteTime(new Date(f.lastModified()));
    recordedTransaction.setResponseBeginTime(new Date(f.lastModified()));
    recordedTransaction.setEndTime(new Date(f.lastModified()));
    final Fields header = new HttpFields();
    // importGeneric passes null, so unrecognised files get no Content-Type header.
    if (mimeType != null) {
      header.addField("Content-Type", mimeType);
    }
    recordedTransaction.setResponseHeader(header);
    recordedTransaction.setResponseBody(bytes);
    session.add(recordedTransaction);
  }

  private static byte[] readFileBytes(final File f) throws IOException {
    // The file length only sets the initial buffer size; the copy still collects whatever bytes
    // the stream yields.
    final ByteArrayOutputStream out = new ByteArrayOutputStream((int) f.length());
    // try-with-resources closes the file even when the copy throws.
    try (InputStream in = new BufferedInputStream(new FileInputStream(f))) {
      FileUtil.copy(in, out);
    }
    return out.toByteArray();
  }

  /**
   * Each importer helper creates a new importer per call; importFiles passes null to get a
   * standalone session, while loadFiles passes its accumulating one.
   */
  private static @NonNull Session2 importTrace(final File f, final Session2 session) {
    return new SessionTraceImporter().importSession(f, session);
  }

  private static @NonNull Session2 importXmlSession(final File f, final Session2 session) throws IOException {
    return new XmlSessionImporter().importSession(f, session);
  }

  private static @NonNull Session2 importJsonSession(final File f, final Session2 session) {
    return new com.solsavo.export.JsonSessionImporter().importSession(f, session);
  }

  private static @NonNull Session2 importHar(final File f, final Session2 session) {
    return new com.solsavo.export.HarSessionImporter().importSession(f, session);
  }

  private static @NonNull Session2 importSaz(final File f, final Session2 session) {
    return new com.solsavo.export.SessionSazImporter().importSession(f, session);

  }

  private static @NonNull Session2 importPcap(final File f, final Session2 session) {
    return new PcapSessionImporter().importSession(f, session);

  }

  @Override
  public final ExtensionFileFilter getDefaultFilter() {
    return charlesSessionType;
  }

  @Override
  public final Collection<ExtensionFileFilter> getFileFilters() {
    // Only the two Charles session filters are offered here, though importFiles reads many more
    // formats.
    return Arrays.asList(charlesSessionType, legacySessionType);
  }
}
