/*
 * Reads and writes recorded traffic sessions in many file formats, choosing the reader or writer
 * by file extension. The constructor builds one extension filter per format. The import and export
 * methods test each file against those filters in a fixed order and hand it to the first matching
 * importer or exporter. Raw dumps and unrecognised files are each wrapped as one synthetic
 * transaction. Registered SessionListeners hear about each created or imported session, always
 * from a copy of the listener list taken under the lock.
 */
package com.solsavo;

import com.solsavo.export.CharlesSessionExporter;
import com.solsavo.export.ChlsJsonExporter;
import com.solsavo.export.CsvExporter;
import com.solsavo.export.HarExporter;
import com.solsavo.export.HarImporter;
import com.solsavo.export.SerializedSessionImporter;
import com.solsavo.export.SessionFileExporter;
import com.solsavo.export.SessionImporter;
import com.solsavo.export.SessionSazImporter;
import com.solsavo.export.SessionSerializer;
import com.solsavo.export.SessionTraceImporter;
import com.solsavo.export.SessionXmlExporter;
import com.solsavo.export.SessionZipImporter;
import com.solsavo.export.TraceExporter;
import com.solsavo.export.XmlModelReader;
import com.solsavo.export.pcap.PcapSessionImporter;
import com.solsavo.lib.ExtensionFileFilter;
import com.solsavo.model.RecordedExchange;
import com.solsavo.model.Session;
import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyEventStatus;
import com.xk72.proxy.http.HttpFields;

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

public class SessionFileManager implements SessionFileService {
    /**
     * Matches the current zipped session format; getSessionFilter returns it, and it comes first
     * in getFileFilters.
     */
    public final ExtensionFileFilter sessionFilter;
    /**
     * Created lazily on the first addListener; null means no listener has registered yet.
     */
    private List<SessionListener> listeners;

    public final ExtensionFileFilter legacySessionFilter;
    public final ExtensionFileFilter amfFilter;
    public final ExtensionFileFilter jsonFilter;
    public final ExtensionFileFilter traceFilter;
    public final ExtensionFileFilter xmlSessionFilter;
    public final ExtensionFileFilter harFilter;
    public final ExtensionFileFilter fiddlerFilter;
    public final ExtensionFileFilter pcapFilter;
    /**
     * Used only when exporting; since no import branch tests it, a .csv file is imported as a
     * generic raw file.
     */
    private ExtensionFileFilter csvFilter;
    public final ExtensionFileFilter jsonSessionFilter;

    public SessionFileManager() {
        /* SESSION FILTER */
        this.sessionFilter = new ExtensionFileFilter();
        this.sessionFilter.addExtension("chlz");
        this.sessionFilter.setDescription("Charles Session");

        /* OLD SESSION FORMAT */
        this.legacySessionFilter = new ExtensionFileFilter();
        this.legacySessionFilter.addExtension("chls");
        this.legacySessionFilter.setDescription("Legacy Charles Session File");

        /* AMF FILTER */
        this.amfFilter = new ExtensionFileFilter();
        this.amfFilter.addExtension("amf");
        this.amfFilter.addExtension("amf0");
        this.amfFilter.addExtension("amf3");
        this.amfFilter.setDescription("AMF Dumps");

        /* JSON FILTER */
        this.jsonFilter = new ExtensionFileFilter();
        this.jsonFilter.addExtension("json");
        this.jsonFilter.setDescription("JSON Dumps");

        /* TRACE FILTER */
        this.traceFilter = new ExtensionFileFilter();
        this.traceFilter.addExtension("trace");
        this.traceFilter.setDescription("HTTP Trace Files");

        this.xmlSessionFilter = new ExtensionFileFilter();
        this.xmlSessionFilter.addExtension("chlsx");
        // Plain .xml files are treated as XML session files, not as raw data.
        this.xmlSessionFilter.addExtension("xml");
        this.xmlSessionFilter.setDescription("XML Session File");

        this.jsonSessionFilter = new ExtensionFileFilter();
        this.jsonSessionFilter.addExtension("chlsj");
        this.jsonSessionFilter.setDescription("JSON Session File");

        this.harFilter = new ExtensionFileFilter();
        this.harFilter.addExtension("har");
        this.harFilter.setDescription("HTTP Archive");

        this.fiddlerFilter = new ExtensionFileFilter();
        this.fiddlerFilter.addExtension("saz");
        this.fiddlerFilter.setDescription("Fiddler session");

        this.pcapFilter = new ExtensionFileFilter();
        this.pcapFilter.addExtension("pcap");
        this.pcapFilter.setDescription("Libpcap Files");

        this.csvFilter = new ExtensionFileFilter("csv", "Comma Separated File");
    }

    /**
     * Synchronized together with the notification copies, so a listener added during a dispatch is
     * seen only from the next notification on.
     */
    @Override
    public final synchronized void addListener(SessionListener sessionListener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(sessionListener);
    }

    /**
     * Copies the list under the lock and calls the listeners outside it, so a listener may
     * register others without deadlock or concurrent-modification errors; returns the session so
     * calls can be chained.
     */
    private Session notifyImported(@NonNull Session session) {
        final List<SessionListener> listenersCopy;
        synchronized(this) {
            listenersCopy = listeners != null ? new ArrayList<>(listeners) : null;
        }

        if (listenersCopy != null) {
            for (SessionListener listener : listenersCopy) {
                listener.sessionImported(session);
            }
        }

        return session;
    }
    
    /**
     * Same pattern as notifyImported, but also tells listeners which file the session came from.
     */
    private Session notifyImportedFrom(@NonNull Session session, File f) {
    	final List<SessionListener> listenersCopy;
        synchronized(this) {
            listenersCopy = listeners != null ? new ArrayList<>(listeners) : null;
        }
    	
    	if (listenersCopy != null) {
            for (SessionListener listener : listenersCopy) {
                listener.sessionImportedFrom(session, f);
            }
    	}
    	
    	return session;
    }

    @Override
    public final Session newSession() {
        // create
        final Session session = new Session();

        // notify listeners
        final List<SessionListener> listenersCopy;
        // The snapshot is taken under the lock, as in notifyImported.
        synchronized(this) {
            listenersCopy = listeners != null ? new ArrayList<>(listeners) : null;
        }

        if (listenersCopy != null) {
            for (SessionListener listener : listenersCopy) {
                listener.sessionCreated(session);
            }
        }

        // done
        return session;
    }

    /**
     * Each whole-session file (.chlz, .chls, .chlsx, .chlsj, .har, .saz) becomes its own session,
     * announced with its source file; .trace and .pcap files also give one session each but are
     * announced without the file. AMF dumps, JSON dumps and any unrecognised file are pooled into
     * one lazily created generic session, which is announced once and added last. Example:
     * [a.chlz, b.amf, c.txt, d.har] returns three sessions: a, d, then one generic session holding
     * two transactions.
     */
    public final Collection<Session> importFiles(final File sf[]) throws IOException {
        final Collection<Session> sessions = new ArrayList<>();
        Session genericSession = null;
        // Branch order decides which reader handles a file that more than one filter would accept.
        for (File file : sf) {
            if (sessionFilter.accept(file)) {
                // Listeners hear of each session as soon as it is read, so if a later file throws,
                // earlier sessions have been announced even though the method returns nothing.
                Session session = notifyImportedFrom(readSession(file), file);
                sessions.add(session);

            } else if (legacySessionFilter.accept(file)) {
                Session session = notifyImportedFrom(readLegacySession(file), file);
                sessions.add(session);
                
            } else if (amfFilter.accept(file)) {
                genericSession = importAmf(file, genericSession);

            } else if (traceFilter.accept(file)) {
                Session session = notifyImported(importTrace(file, null));
                sessions.add(session);

            } else if (jsonFilter.accept(file)) {
                genericSession = importJsonDump(file, genericSession);
                
            } else if (xmlSessionFilter.accept(file)) {
                Session session = importXmlSession(file, null);
                sessions.add(notifyImportedFrom(session, file));
                
            } else if (jsonSessionFilter.accept(file)) {
                Session session = importJsonSession(file, null);
                sessions.add(notifyImportedFrom(session, file));
                
            } else if (harFilter.accept(file)) {
                Session session = importHar(file, null);
                sessions.add(notifyImportedFrom(session, file));
                
            } else if (fiddlerFilter.accept(file)) {
                Session session = importFiddler(file, null);
                sessions.add(notifyImportedFrom(session, file));
                
            } else if (pcapFilter.accept(file)) {
                Session session = notifyImported(importPcap(file, null));
                sessions.add(session);
                
            } else {
                genericSession = importGeneric(file, genericSession);
            }
        }
        // Announced only after every file is read, so it already holds all pooled files.
        if (genericSession != null) {
            notifyImported(genericSession);
            sessions.add(genericSession);
        }
        return sessions;
    }

    @Override
    public final Collection<Session> importFiles(List<File> files) throws IOException {
    	// Converts the list to an array and delegates, so ordering and grouping match the array
    	// form.
    	return importFiles(files.toArray(new File[files.size()]));
    }

    
    /**
     * Reads every file into one new session and fires a single sessionImported at the end; no
     * per-file sessionImportedFrom is sent.
     */
    public final Session importMerged(final File sf[]) throws IOException {
        final Session session = new Session();

        for (File file : sf) {
            if (sessionFilter.accept(file)) {
                session.addSession(readSession(file));

            } else if (legacySessionFilter.accept(file)) {
                session.addSession(readLegacySession(file));

            } else if (amfFilter.accept(file)) {
                importAmf(file, session);

            } else if (traceFilter.accept(file)) {
                // For trace and pcap, the merged session is passed in, and the session returned is
                // also added to it.
                session.addSession(importTrace(file, session));

            } else if (jsonFilter.accept(file)) {
                importJsonDump(file, session);
                
            } else if (xmlSessionFilter.accept(file)) {
                // The importer's return value is discarded here, so only what it does with the
                // passed-in session reaches the merged result.
                importXmlSession(file, session);
                
            } else if (jsonSessionFilter.accept(file)) {
            	importJsonSession(file, session);
                
            } else if (harFilter.accept(file)) {
                importHar(file, session);
                
            } else if (fiddlerFilter.accept(file)) {
                importFiddler(file, session);
                
            } else if (pcapFilter.accept(file)) {
                session.addSession(importPcap(file, session));
                
            } else {
                // Raw files become transactions directly in the merged session.
                importGeneric(file, session);
            }
        }

        notifyImported(session);
        return session;
    }


    @Override
    public final Session importFile(File f) throws IOException {
        // With a single file, every branch gives exactly one session unless reading throws, so
        // this is that session.
        final Collection<Session> sessions = importFiles(new File[]{f});
        return !sessions.isEmpty() ? sessions.iterator().next() : null;
    }


    /**
     * The exporter is picked by the same filters as import, in this order. Formats without an
     * exporter (AMF and JSON dumps, .saz, .pcap, anything else) return false and write nothing.
     * Example: "out.har" uses HarExporter and returns true; "out.pcap" returns false.
     */
    @Override
    public final boolean exportSession(final Session session, final File file) throws IOException {
        SessionFileExporter fileExporter;
        if (sessionFilter.accept(file)) {
            fileExporter = new CharlesSessionExporter();

        } else if (legacySessionFilter.accept(file)) {
            fileExporter = new SessionSerializer();

        } else if (csvFilter.accept(file)) {
            fileExporter = new CsvExporter();

        } else if (traceFilter.accept(file)) {
            fileExporter = new TraceExporter();
            
        } else if (xmlSessionFilter.accept(file)) {
        	fileExporter = new SessionXmlExporter();

        } else if (jsonSessionFilter.accept(file)) {
        	fileExporter = new ChlsJsonExporter();

        } else if (harFilter.accept(file)) {
            fileExporter = new HarExporter();

        } else {
            fileExporter = null;
        }
        
        if (fileExporter == null) {
            return false;
        
        } else {
            // Exporter IOExceptions propagate; true only means the exporter returned without
            // throwing.
            fileExporter.exportToFile(session, file);
            return true;
        }
    }


    /* CHLZ FILES */
    private static @NonNull Session readSession(File f) throws IOException {
        return new SessionZipImporter().read(f);
    }

    
    private static @NonNull Session readLegacySession(File f) throws IOException {
        return new SerializedSessionImporter().read(f);
    }


    /* AMF FILES */
    private Session importAmf(File f, Session session) throws IOException {
        // Creates the pooled session on first use and returns it, so the caller can pass it on to
        // the next file.
        if (session == null) {
            session = new Session();
        }

        addFileEntry(f, "application/x-amf", session);
        return session;
    }


    /* JSON FILES */
    private Session importJsonDump(File f, Session session) throws IOException {
        if (session == null) {
            session = new Session();
        }

        addFileEntry(f, "text/json", session);
        return session;
    }
    
    /* GENERIC FILES */
    private Session importGeneric(File f, Session session) throws IOException {
        if (session == null) {
            session = new Session();
        }

        // No content type is given, so the entry's response has no Content-Type header.
        addFileEntry(f, null, session);
        return session;
    }


    /* HELPER */
    private static void addFileEntry(File f, String contentType, Session session) throws IOException {
        // Wraps a whole file as one completed response: host "Imported", path "/" plus the file
        // name, every timestamp set to the file's last-modified time, and the file bytes as the
        // body. Example: notes.txt becomes Imported /notes.txt.
        final byte[] bytes = readFileBytes(f);

        RecordedExchange transaction = new RecordedExchange();

        transaction.setHost("Imported");
        transaction.setPath("/" + f.getName());
        transaction.setStatus(ProxyEventStatus.COMPLETE);
        transaction.setStartTime(new Date(f.lastModified()));
        transaction.setRequestBeginTime(new Date(f.lastModified()));
        transaction.setRequestEndTime(new Date(f.lastModified()));
        transaction.setResponseBeginTime(new Date(f.lastModified()));
        transaction.setEndTime(new Date(f.lastModified()));

        Fields fields = new HttpFields();
        // A null type leaves the header list empty instead of adding a blank Content-Type.
        if (contentType != null) {
            fields.addField("Content-Type", contentType);
        }
        transaction.setResponseHeader(fields);
        transaction.setResponseBody(bytes);

        session.addTransaction(transaction);
    }

    private static byte[] readFileBytes(File f) throws IOException {
        // Presized to the file length so the buffer rarely has to grow; the whole file is held in
        // memory.
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream((int) f.length());
        // try-with-resources closes the file stream even if the copy fails.
        try (InputStream is = new BufferedInputStream(new FileInputStream(f))) {
            com.xk72.util.FileUtils.copy(is, byteArrayOutputStream);
        }
        return byteArrayOutputStream.toByteArray();
    }

    private static @NonNull Session importTrace(File f, Session session) {
        // This and the importers below each use a new importer instance and pass on the caller's
        // session argument as given: null from importFiles, the merged session from importMerged.
        return new SessionTraceImporter().read(f, session);
    }


    /* XML FILES */
    private static @NonNull Session importXmlSession(File f, Session session) throws IOException {
        return new XmlModelReader().read(f, session);
    }
    
    /* JSON FILES */
    private static @NonNull Session importJsonSession(File f, Session session) {
        return new SessionImporter().read(f, session);
    }
    
    
    /* HAR FILES */
    private static @NonNull Session importHar(File f, Session session) {
        return new HarImporter().read(f, session);
    }
    
    
    /* SAZ files */
    private static @NonNull Session importFiddler(File f, Session session) {
        return new SessionSazImporter().read(f, session);
    }
    
    
    /* PCAP files */
    private static @NonNull Session importPcap(File f, Session session) {
        return new PcapSessionImporter().read(f, session);
    }

    @Override
    public final ExtensionFileFilter getSessionFilter() {
        return this.sessionFilter;
    }

    @Override
    public final Collection<ExtensionFileFilter> getFileFilters() {
        // Only the zipped and legacy session filters are offered here, though many more formats
        // can be imported.
        return Arrays.asList(sessionFilter, legacySessionFilter);
    }
}
