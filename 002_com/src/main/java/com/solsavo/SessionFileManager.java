/*
 * Maps file extensions to session importers and exporters and tells registered SessionHandlers
 * about new and loaded sessions. Each format is an ExtensionFileFilter built in the constructor.
 * Import, load and export test the filters in a fixed order and use the first one that accepts the
 * file. importFiles keeps whole-session formats as separate sessions and gathers AMF, JSON dumps
 * and unmatched files into one shared session, while loadFiles merges everything into one. The
 * listener list is guarded by this object's lock and copied before handlers are called, so
 * handlers run without holding it.
 */
package com.solsavo;

import com.solsavo.export.CharlesSessionExporter;
import com.solsavo.export.ChlsExporter;
import com.solsavo.export.CsvExporter;
import com.solsavo.export.Exporter;
import com.solsavo.export.HarExporter;
import com.solsavo.export.JsonExporter;
import com.solsavo.export.SerializedSessionImporter;
import com.solsavo.export.SessionImporter2;
import com.solsavo.export.TraceExporter;
import com.solsavo.export.XmlExporter;
import com.solsavo.export.CharlesSessionImporter;
import com.solsavo.export.HarImporter;
import com.solsavo.export.JsonSessionImporter;
import com.solsavo.export.SazImporter;
import com.solsavo.export.TraceImporter;
import com.solsavo.export.pcap.PcapSessionImporter;
import com.solsavo.lib.ExtensionFileFilter;
import com.solsavo.model.Session2;
import com.solsavo.model.TransactionRecord;
import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyEventStatus;
import com.xk72.proxy.http.HttpFields;
import com.xk72.util.FileUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.eclipse.jdt.annotation.NonNull;

public class SessionFileManager implements SessionFileManager2 {

  /**
   * The filters are public so other code can test or offer the same extensions. The order of the
   * checks below, not these fields, decides which format wins when filters overlap.
   */
  public final ExtensionFileFilter charlesSessionFormat;
  public final ExtensionFileFilter legacySessionFormat;

  /**
   * AMF and JSON dumps are not sessions: each such file becomes a single transaction whose
   * response body is the file's content.
   */
  public final ExtensionFileFilter amfFormat;
  public final ExtensionFileFilter jsonFormat;
  public final ExtensionFileFilter traceFormat;
  public final ExtensionFileFilter xmlSessionFormat;
  public final ExtensionFileFilter harFormat;
  public final ExtensionFileFilter sazFormat;
  public final ExtensionFileFilter pcapFormat;
  public final ExtensionFileFilter jsonSessionFormat;

  /**
   * Created on the first addListener call and null until then, which the notify methods treat as
   * having no handlers.
   */
  private List<SessionHandler> listeners;
  /**
   * Used only by exportSession, so CSV can be written but is never matched on import.
   */
  private ExtensionFileFilter csvFormat;

  public SessionFileManager() {
    this.charlesSessionFormat = new ExtensionFileFilter();
    this.charlesSessionFormat.addExtension("chlz");
    this.charlesSessionFormat.setDescription("Charles Session");

    this.legacySessionFormat = new ExtensionFileFilter();
    this.legacySessionFormat.addExtension("chls");
    this.legacySessionFormat.setDescription("Legacy Charles Session File");

    this.amfFormat = new ExtensionFileFilter();
    amfFormat.addExtension("amf");
    amfFormat.addExtension("amf0");
    amfFormat.addExtension("amf3");
    amfFormat.setDescription("AMF Dumps");

    this.jsonFormat = new ExtensionFileFilter();
    jsonFormat.addExtension("json");
    jsonFormat.setDescription("JSON Dumps");

    this.traceFormat = new ExtensionFileFilter();
    traceFormat.addExtension("trace");
    traceFormat.setDescription("HTTP Trace Files");

    this.xmlSessionFormat = new ExtensionFileFilter();
    xmlSessionFormat.addExtension("chlsx");
    xmlSessionFormat.addExtension("xml");
    xmlSessionFormat.setDescription("XML Session File");

    this.jsonSessionFormat = new ExtensionFileFilter();
    jsonSessionFormat.addExtension("chlsj");
    jsonSessionFormat.setDescription("JSON Session File");

    this.harFormat = new ExtensionFileFilter();
    harFormat.addExtension("har");
    harFormat.setDescription("HTTP Archive");

    this.sazFormat = new ExtensionFileFilter();
    sazFormat.addExtension("saz");
    sazFormat.setDescription("Fiddler session");

    this.pcapFormat = new ExtensionFileFilter();
    pcapFormat.addExtension("pcap");
    pcapFormat.setDescription("Libpcap Files");

    // Built through the two-argument constructor and not returned by getSessionFormats.
    this.csvFormat = new ExtensionFileFilter("csv", "Comma Separated File");
  }

  /**
   * Shares the lock with the copy blocks in the notify methods, so a handler added during a
   * notification is called from the next notification on. Duplicates are not rejected: adding a
   * handler twice calls it twice.
   */
  @Override
  public final synchronized void addListener(SessionHandler sf) {
    if (listeners == null)
      listeners = new ArrayList<>();
    listeners.add(sf);
  }

  /**
   * Calls handleRecord on each handler for a session that has no source file. It returns the same
   * session so the call can sit inside sessions.add.
   */
  private Session2 notifySessionLoaded(final @NonNull Session2 u) {
    List<SessionHandler> sessionHandlers;
    // copy under the lock so the listeners are called outside it
    synchronized (this) {
      if (this.listeners != null)
        sessionHandlers = new ArrayList<>(this.listeners);
      else
        sessionHandlers = null;
    }
    if (sessionHandlers != null) {
      for (SessionHandler sf : sessionHandlers) {
        sf.handleRecord(u);
      }
    }
    return u;
  }

  /**
   * Like notifySessionLoaded, but calls exportRecord with the file the session was read from.
   */
  private Session2 notifyFileLoaded(final @NonNull Session2 u, File file2) {
    List<SessionHandler> sessionHandlers;
    // copy under the lock so the listeners are called outside it
    synchronized (this) {
      if (this.listeners != null)
        sessionHandlers = new ArrayList<>(this.listeners);
      else
        sessionHandlers = null;
    }
    if (sessionHandlers != null) {
      for (SessionHandler sf : sessionHandlers) {
        sf.exportRecord(u, file2);
      }
    }
    return u;
  }

  /**
   * Creates an empty session, passes it to each handler's removeRecord, then returns it.
   */
  @Override
  public final Session2 newSession() {
    final Session2 u = new Session2();
    List<SessionHandler> sessionHandlers;
    // copy under the lock so the listeners are called outside it
    synchronized (this) {
      if (this.listeners != null)
        sessionHandlers = new ArrayList<>(this.listeners);
      else
        sessionHandlers = null;
    }
    if (sessionHandlers != null) {
      for (SessionHandler sf : sessionHandlers)
        sf.removeRecord(u);
    }
    return u;
  }

  /**
   * Each file goes to the first filter that accepts it. Whole-session formats yield one session
   * per file. Those for chlz, chls, xml, JSON session, har and saz are announced with exportRecord
   * and their file; trace and pcap are announced with handleRecord. AMF, JSON dumps and any other
   * files become entries of one shared session, which is announced and appended last. For example,
   * a.har, b.amf and c.txt yield two sessions: the HAR one, then one holding two entries.
   */
  public final Collection<Session2> importFiles(File files[]) throws IOException {
    Collection<Session2> sessions = new ArrayList<>();
    // Stays null until the first AMF, JSON dump or unmatched file, so a batch with none of those
    // adds no extra session.
    Session2 transactionalSession = null;
    for (File file : files) {
      if (charlesSessionFormat.accept(file)) {
        sessions.add(notifyFileLoaded(readSessionFile(file), file));
      } else if (legacySessionFormat.accept(file)) {
        sessions.add(notifyFileLoaded(readFileAsSession(file), file));
      } else if (amfFormat.accept(file)) {
        // The helper returns the session it filled, creating one when given null, so the variable
        // must be reassigned.
        transactionalSession = importAmf(file, transactionalSession);
      } else if (traceFormat.accept(file)) {
        // The trace and pcap importers receive null, so each one builds its own session.
        sessions.add(notifySessionLoaded(importTrace(file, null)));
      } else if (jsonFormat.accept(file)) {
        transactionalSession = importJson(file, transactionalSession);
      } else if (xmlSessionFormat.accept(file)) {
        sessions.add(notifyFileLoaded(importXmlSession(file, null), file));
      } else if (jsonSessionFormat.accept(file)) {
        sessions.add(notifyFileLoaded(importJsonSession(file, null), file));
      } else if (harFormat.accept(file)) {
        sessions.add(notifyFileLoaded(importHar(file, null), file));
      } else if (sazFormat.accept(file)) {
        sessions.add(notifyFileLoaded(importSaz(file, null), file));
      } else if (pcapFormat.accept(file)) {
        sessions.add(notifySessionLoaded(importPcap(file, null)));
      } else {
        // Any file no filter accepts, including .csv, is stored as a raw entry with no
        // Content-Type.
        transactionalSession = importRaw(file, transactionalSession);
      }
    }
    if (transactionalSession != null) {
      notifySessionLoaded(transactionalSession);
      sessions.add(transactionalSession);
    }
    return sessions;
  }

  @Override
  public final Collection<Session2> importFileList(List<File> list) throws IOException {
    // The list is copied to an array; an empty list yields an empty collection.
    return importFiles(list.toArray(new File[list.size()]));
  }

  /**
   * Merges every file into one new session and notifies handlers once with handleRecord, even when
   * the array is empty. Importers that take a target session fill the aggregate directly. Results
   * from chlz and chls are merged in, and trace and pcap both receive the aggregate and have their
   * returned session merged as well.
   */
  public final Session2 loadFiles(File files[]) throws IOException {
    Session2 aggregatedSession = new Session2();
    for (File file : files) {
      if (charlesSessionFormat.accept(file)) {
        aggregatedSession.merge(readSessionFile(file));
      } else if (legacySessionFormat.accept(file)) {
        aggregatedSession.merge(readFileAsSession(file));
      } else if (amfFormat.accept(file)) {
        importAmf(file, aggregatedSession);
      } else if (traceFormat.accept(file)) {
        aggregatedSession.merge(importTrace(file, aggregatedSession));
      } else if (jsonFormat.accept(file)) {
        importJson(file, aggregatedSession);
      } else if (xmlSessionFormat.accept(file)) {
        importXmlSession(file, aggregatedSession);
      } else if (jsonSessionFormat.accept(file)) {
        importJsonSession(file, aggregatedSession);
      } else if (harFormat.accept(file)) {
        importHar(file, aggregatedSession);
      } else if (sazFormat.accept(file)) {
        importSaz(file, aggregatedSession);
      } else if (pcapFormat.accept(file)) {
        aggregatedSession.merge(importPcap(file, aggregatedSession));
      } else {
        importRaw(file, aggregatedSession);
      }
    }
    notifySessionLoaded(aggregatedSession);
    return aggregatedSession;
  }

  @Override
  public final Session2 importFile(File file) throws IOException {
    // Returns the first session of the collection, which for a lone AMF, JSON dump or raw file is
    // the shared session. Null is returned only if the collection is empty.
    Collection<Session2> sessions = importFiles(new File[]{file});
    if (!sessions.isEmpty()) {
      return sessions.iterator().next();
    }
    return null;
  }

  @Override
  public final boolean exportSession(Session2 session, File file)
      throws IOException {
    // Chooses an exporter by the same first-match rule. CSV can be written here, but AMF, JSON
    // dump, saz and pcap cannot. The method returns false without touching the file when nothing
    // matches, and true once export returns.
    Exporter exporter;
    if (charlesSessionFormat.accept(file)) {
      exporter = new CharlesSessionExporter();
    } else if (legacySessionFormat.accept(file)) {
      exporter = new ChlsExporter();
    } else if (csvFormat.accept(file)) {
      exporter = new CsvExporter();
    } else if (traceFormat.accept(file)) {
      exporter = new TraceExporter();
    } else if (xmlSessionFormat.accept(file)) {
      exporter = new XmlExporter();
    } else if (jsonSessionFormat.accept(file)) {
      exporter = new JsonExporter();
    } else if (harFormat.accept(file)) {
      exporter = new HarExporter();
    } else {
      return false;
    }
    exporter.export(session, file);
    return true;
  }

  private static @NonNull Session2 readSessionFile(File chlsFile) throws IOException {
    return new CharlesSessionImporter().importFile(chlsFile);
  }

  private static @NonNull Session2 readFileAsSession(File file) throws IOException {
    return new SerializedSessionImporter()
            .importFile(file);
  }

  /**
   * Adds the file as one entry to the given session, creating a new session when it is null, and
   * returns the session used.
   */
  private Session2 importAmf(File amfFile, Session2 aggregatedSession) throws IOException {
    if (aggregatedSession == null)
      aggregatedSession = new Session2();
    addFileAsEntry(amfFile, "application/x-amf", aggregatedSession);
    return aggregatedSession;
  }

  private Session2 importJson(File jsonFile, Session2 aggregatedSession) throws IOException {
    if (aggregatedSession == null)
      aggregatedSession = new Session2();
    addFileAsEntry(jsonFile, "text/json", aggregatedSession);
    return aggregatedSession;
  }

  /**
   * Same as importAmf, but with no Content-Type header.
   */
  private Session2 importRaw(File rawFile, Session2 aggregatedSession) throws IOException {
    if (aggregatedSession == null)
      aggregatedSession = new Session2();
    addFileAsEntry(rawFile, null, aggregatedSession);
    return aggregatedSession;
  }

  /**
   * Builds a completed transaction on host Imported whose path is a slash plus the file name, so
   * dump.amf becomes /dump.amf. Every timestamp is the file's last-modified time, so the entry has
   * zero duration. Only a response is set: its header holds Content-Type when one is given, and
   * its body is the whole file.
   */
  private static void addFileAsEntry(File file, String contentType,
                                     Session2 aggregatedSession) throws IOException {
    byte[] body = readBytes(file);
    TransactionRecord entry = new TransactionRecord();
    entry.setHost("Imported");
    entry.setPath("/" + file.getName());
    entry.setStatus(ProxyEventStatus.COMPLETE);
    entry.setStartTime(new Date(file.lastModified()));
    entry.setRequestBeginTime(new Date(file.lastModified()));
    entry.setRequestCompleteTime(new Date(file.lastModified()));
    entry.setResponseBeginTime(new Date(file.lastModified()));
    entry.setEndTime(new Date(file.lastModified()));
    Fields h = new HttpFields();
    if (contentType != null)
      h.addField("Content-Type", contentType);
    entry.setResponseHeader(h);
    entry.setResponseBody(body);
    aggregatedSession.addTransaction(entry);
  }

  private static byte[] readBytes(File file) throws IOException {
    // The file length is only the starting buffer size. The int cast wraps for files of 2 GiB or
    // more, and a negative size makes this constructor throw IllegalArgumentException.
    ByteArrayOutputStream bo = new ByteArrayOutputStream((int) file.length());
    // Try-with-resources closes both streams even when the copy fails.
    try (FileInputStream in = new FileInputStream(file);
        BufferedInputStream is = new BufferedInputStream(in);) {
      FileUtil.copy(is, bo);
    }
    byte[] body = bo.toByteArray();
    return body;
  }

  private static @NonNull Session2 importTrace(File traceFile, Session2 aggregatedSession) {
    // The target session is passed through; the importer decides whether entries go into it or
    // into a new session.
    return new TraceImporter().importFile(traceFile, aggregatedSession);
  }

  private static @NonNull Session2 importXmlSession(File xmlFile, Session2 aggregatedSession) throws IOException {
    return new SessionImporter2().importFile(xmlFile, aggregatedSession);
  }

  private static @NonNull Session2 importJsonSession(File file, Session2 aggregatedSession) {
    return new JsonSessionImporter().importFile(file, aggregatedSession);
  }

  private static @NonNull Session2 importHar(File file, Session2 aggregatedSession) {
    return new HarImporter().importFile(file, aggregatedSession);
  }

  private static @NonNull Session2 importSaz(File file,
                                             Session2 aggregatedSession) {
    return new SazImporter().importFile(file, aggregatedSession);
  }

  private static @NonNull Session2 importPcap(File file, Session2 aggregatedSession) {
    return new PcapSessionImporter().importFile(file, aggregatedSession);
  }

  @Override
  public final ExtensionFileFilter getCharlesSessionFormat() {
    return charlesSessionFormat;
  }

  @Override
  public final Collection<ExtensionFileFilter> getSessionFormats() {
    // Lists only the chlz and legacy chls filters, in that order. Arrays.asList makes the returned
    // list fixed-size.
    return Arrays.asList(charlesSessionFormat, legacySessionFormat);
  }

}
