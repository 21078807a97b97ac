/*
 * Rebuilds captured exchanges from a zip archive whose entries under raw/ are named by a numeric
 * id and a suffix, one RecordedExchange per id. read walks the entries in archive order, sending
 * _c.txt to readRequest, _s.txt to readResponse and _m.xml to an XML metadata parse, and
 * getOrCreateSession makes the files of one id land on the same exchange whatever order they come
 * in. Only after the archive is fully read are the exchanges added to the session, by ascending
 * numeric id. A given session is appended to; null starts a new one.
 */
package com.solsavo.export;

import com.solsavo.model.RecordedExchange;
import com.solsavo.model.Session2;
import com.xk72.proxy.ProxyEventStatus;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.io.ChunkedInputStream;
import com.xk72.proxy.io.HttpHeaderInputStream;
import com.xk72.proxy.lib.UrlUtil;
import com.xk72.util.StreamUtils;
import com.xk72.util.XmlSecurity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import org.eclipse.jdt.annotation.NonNull;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

@Slf4j
public final class SessionSazImporter implements SessionReader {
    @Override
    @NonNull
    @SneakyThrows
    public final Session2 read(final File file, final Session2 appendInto) {
        Session2 session = appendInto;

        if (session == null) session = new Session2();
        Pattern c_txt = Pattern.compile("^raw/([0-9]+)_.*");
        Map<String, RecordedExchange> exchanges = new HashMap<>();

        try (ZipFile zip = new ZipFile(file)) {
            final Enumeration<? extends ZipEntry> en = zip.entries();
            while (en.hasMoreElements()) {
                ZipEntry e = en.nextElement();
                String name = e.getName();
                Matcher matcher;
                String existingId;

                // Matching entries with any other suffix are ignored; the id string itself is the
                // map key, so raw/012_c.txt and raw/12_s.txt would fill two different exchanges.
                if ((matcher = c_txt.matcher(name)).matches() &&
                        (existingId = matcher.group(1)) != null) {

                    if (name.endsWith("_c.txt")) {
                        readRequest(zip.getInputStream(e), getOrCreateSession(existingId, exchanges));

                    } else if (name.endsWith("_m.xml")) {
                        final InputStream stream = zip.getInputStream(e);
                        final RecordedExchange request = getOrCreateSession(existingId, exchanges);

                        // Read metadata
                        final SessionSettings settings = new SessionSettings();
                        // The SAX handler fills settings as the XML is parsed; a parse or parser
                        // setup failure becomes an IOException that aborts the whole read, not
                        // just this entry.
                        try {
                            SAXParserFactory factory = SAXParserFactory.newDefaultInstance();
                            XmlSecurity.hardenFactory(factory);
                            SAXParser parser = factory.newSAXParser();
                            XMLReader reader = parser.getXMLReader();
                            reader.setContentHandler(new SessionImportHandler(SessionSazImporter.this, settings));
                            reader.parse(new InputSource(stream));
                        } catch (SAXException e1) {
                            throw new IOException("Failed to parse metadata XML", e1);
                        } catch (ParserConfigurationException e1) {
                            throw new IOException("Failed to parse metadata XML", e1);
                        }

                        // Get times
                        ConnectionRecord timers = settings.getSessionTimers();
                        // If any date fails to parse, the warning is logged and the setters after
                        // it in this block are skipped, so later times and the three durations
                        // stay unset.
                        try {
                            request.setStartTime(parseDate(timers.getClientProtocol()));
                            request.setRequestBeginTime(parseDate(timers.getClientProtocol()));
                            request.setResponseEndTime(parseDate(timers.getClientHost()));
                            request.setResponseBeginTime(parseDate(timers.getRequestMethod()));
                            request.setEndTime(parseDate(timers.getEndTimeText()));
                            // A zero timer is stored as null so it reads as absent rather than as
                            // a real zero duration.
                            request.setDnsDuration(timers.getStartTime() != 0 ? timers.getStartTime() : null);
                            request.setConnectDuration(timers.getEndTime() != 0 ? timers.getEndTime() : null);
                            request.setSslDuration(timers.getDuration() != 0 ? timers.getDuration() : null);
                        } catch (ParseException e1) {
                            log.warn("SAZ: Failed to parse metadata date: " + e1, e1);
                        }

                        // Set more values
                        if (settings.getFlag("x-clientip") != null) {
                            // Each flag is copied only when present; a port or length flag that
                            // isn't a number throws NumberFormatException, which ends the whole
                            // read.
                            request.setClientAddress(InetAddress.getByName(settings.getFlag("x-clientip")));
                        }
                        if (settings.getFlag("x-clientport") != null) {
                            request.setClientSocketPort(Integer.parseInt(settings.getFlag("x-clientport")));
                        }
                        if (settings.getFlag("x-hostip") != null) {
                            request.setRemoteAddress(InetAddress.getByName(settings.getFlag("x-hostip")));
                        }
                        if (settings.getFlag("x-egressport") != null) {
                            request.setRemoteLocalPort(Integer.parseInt(settings.getFlag("x-egressport")));
                        }
                        if (settings.getFlag("x-responsebodytransferlength") != null) {
                            // Thousands separators are stripped first, so 1,234,567 becomes
                            // 1234567.
                            request.setResponseSize(Long.parseLong(settings.getFlag("x-responsebodytransferlength").replace(",", "")));
                        }

                        request.setKeptAlive(settings.isActive());

                        // Notes are set only when process info exists, and trim drops the trailing
                        // newline.
                        StringBuilder notesBuilder = new StringBuilder();
                        if (settings.getFlag("x-processinfo") != null) {
                            notesBuilder.append("Client Process: ").append(settings.getFlag("x-processinfo")).append("\n");
                        }
                        if (notesBuilder.length() > 0) {
                            request.setNotes(notesBuilder.toString().trim());
                        }

                        stream.close();

                    } else if (name.endsWith("_s.txt")) {
                        readResponse(zip.getInputStream(e), getOrCreateSession(existingId, exchanges));
                    }
                }
            }
        }

        // Ids are compared as numbers, so "9" comes before "10".
        List<String> keys = new ArrayList<>(exchanges.keySet());
        // BigInteger keeps ids of any length comparable, and the digits-only pattern above means
        // the constructor never sees anything else.
        Collections.sort(keys, (a, b) -> new BigInteger(a).compareTo(new BigInteger(b)));
        for (String key: keys) {
            session.addTransaction(exchanges.get(key));
        }

        return session;
    }

    /**
     * Parses the headers as a response, takes the rest of the entry as the body, undone from
     * chunked form if needed, and marks the exchange COMPLETE even with no body. A non-empty body
     * overwrites any response size set from metadata, so the final size depends on whether _m.xml
     * or _s.txt came first in the archive.
     */
    private static boolean readResponse(InputStream bin, RecordedExchange request) throws IOException {
        HttpHeaderInputStream stream = new HttpHeaderInputStream(bin);
        HttpFields responseHeader = stream.readHeaders(false);
        ByteArrayOutputStream bout = new ByteArrayOutputStream();

        try (InputStream in = maybeDechunk(request, responseHeader, stream)) {
            StreamUtils.copy(in, bout);
        }

        request.setResponseHeader(responseHeader);

        if (bout.size() > 0) {
            request.setResponseBody(bout.toByteArray());
            request.setResponseSize((long) bout.size());
        }

        request.setStatus(ProxyEventStatus.COMPLETE);

        return true;
    }

    /**
     * Only a Transfer-Encoding equal to chunked, in any letter case, wraps the stream; a value
     * such as gzip, chunked does not match.
     */
    private static InputStream maybeDechunk(RecordedExchange request, HttpFields responseHeader, InputStream bin) {
        // If the body is chunked, handle it
        final String transferEncoding = responseHeader.getField("Transfer-Encoding");
        if (transferEncoding != null && transferEncoding.equalsIgnoreCase("chunked")) {
            bin = new ChunkedInputStream(bin);
            request.setResponseBodyDecoded(true);
        }
        return bin;
    }

    /**
     * Cuts fractional seconds to at most three digits and drops the colon in the offset so
     * SimpleDateFormat's SSS and Z fields accept the text: .1234567+01:00 becomes .123+0100. Null
     * and the default sentinel below give null; text without fractional seconds fails with
     * ParseException.
     */
    private static Date parseDate(String dateStr) throws ParseException {
        if (dateStr == null) return null;
        dateStr = dateStr.replaceFirst("(\\.[0-9]{1,3})[0-9]*", "$1");
        dateStr = dateStr.replaceFirst("((\\+|-)[0-9]+):([0-9]+)", "$1$3");

        if (dateStr.equals("0001-01-01T00:00:00")) return null;

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

        return format.parse(dateStr);
    }

    /**
     * Parses the headers as a request and reads the remainder as the body, de-chunking it when
     * Transfer-Encoding is chunked, before interpreting the request line.
     */
    private static boolean readRequest(InputStream bin, RecordedExchange request) throws IOException {
        HttpHeaderInputStream stream = new HttpHeaderInputStream(bin);
        HttpFields header = stream.readHeaders(true);
        request.setRequestHeader(header);
        ByteArrayOutputStream bout = new ByteArrayOutputStream();

        final String transferEncoding = header.getField("Transfer-Encoding");
        try (InputStream in = transferEncoding != null && transferEncoding.equalsIgnoreCase("chunked") ? new ChunkedInputStream(stream) : stream) {
            StreamUtils.copy(in, bout);
        }

        try {
            request.setMethod(header.getRequestMethod());
            request.setProtocolVersion(header.getRequestProtocolVersion());

            // A CONNECT target is split at the last colon: a request string ending in :443 gives
            // port 443, everything before that colon as host, and scheme https. A non-numeric port
            // throws NumberFormatException out of the method.
            if ("CONNECT".equals(request.getMethod())) {
                String requestString = header.getRequestString();
                int port = requestString.lastIndexOf(':');
                if (port != -1) {
                    String host = requestString.substring(0, port);
                    port = Integer.parseInt(requestString.substring(port + 1));
                    request.setScheme("https");
                    request.setHost(host);
                    request.setPort(port);
                } else {
                    // Without a port the ProxyException is caught below, which skips the rest of
                    // the request-line handling but still stores the body.
                    throw new ProxyException("CONNECT request didn't include a port: " + requestString);
                }
            }
            else {
                try {
                    // If parseUrl throws MalformedURLException, the Host header supplies the host
                    // and the raw request string is kept as path and query.
                    request.setUrl(UrlUtil.parseUrl(header.getRequestString()));
                } catch (MalformedURLException e) {
                    request.setHost(header.getHost());
                    request.setPathAndQuery(header.getRequestString());
                }
            }

        } catch (ProxyException e) {
        }

        // Empty bodies leave the request body and size unset; otherwise the size is the stored
        // byte count.
        if (bout.size() > 0) {
            request.setRequestBody(bout.toByteArray());
            request.setRequestSize((long) bout.size());
        }

        return true;
    }

    /**
     * Returns the exchange for an id, creating and storing it on first use, so all files of one id
     * share one object.
     */
    private static RecordedExchange getOrCreateSession(final String sessionId, final Map<String, RecordedExchange> exchanges) {
        RecordedExchange exch = exchanges.get(sessionId);

        if (exch == null) {
            exch = new RecordedExchange();
            exchanges.put(sessionId, exch);
        }

        return exch;
    }
}
