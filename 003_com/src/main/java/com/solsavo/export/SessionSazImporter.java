/*
 * Builds a session from a SAZ zip archive, where each transaction is split across
 * raw/<number>_c.txt (request), raw/<number>_m.xml (metadata) and raw/<number>_s.txt (response).
 * Entries may come in any order, so getOrCreateEntry keeps one TransactionRecord per number and
 * each part fills its own fields. Records are added to the session in numeric order once the whole
 * archive is read.
 */
package com.solsavo.export;

import com.solsavo.model.TransactionRecord;
import com.solsavo.model.Session2;
import com.xk72.proxy.ProxyEventStatus;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.io.ChunkedInputStream;
import com.xk72.proxy.io.HttpHeaderInputStream;
import com.xk72.proxy.lib.UrlUtil;
import com.xk72.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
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

/**
 * Imports a session from a SAZ file.
 */
@Slf4j
public final class SessionSazImporter implements SessionImporter
{
    @Override
    @SneakyThrows
    public final @NonNull Session2 importSession(final File f, final Session2 session) {
        // Transactions are appended to the passed session when there is one, so an import can
        // extend an existing session.
        final Session2 loaded = session != null ? session : new Session2();

        // The group captures the leading digits, so raw/12_c.txt yields 12; entries outside raw/
        // or without a digit prefix and underscore are skipped.
        final Pattern trxFileNamePattern = Pattern.compile("^raw/([0-9]+)_.*");
        final Map<String, TransactionRecord> transactionMap = new HashMap<>();

        try (ZipFile zipFile = new ZipFile(f)) {
            final Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                final ZipEntry zipEntry = entries.nextElement();
                final String entryName = zipEntry.getName();
                final Matcher matcher = trxFileNamePattern.matcher(entryName);
                String trxNo;
                if (matcher.matches() && (trxNo = matcher.group(1)) != null) {
                    if (entryName.endsWith("_c.txt")) {
                        // Each reader gets the record shared by all entries with the same number,
                        // created on first sight.
                        readRequest(zipFile.getInputStream(zipEntry), getOrCreateEntry(trxNo, transactionMap));
                    }
                    else if (entryName.endsWith("_m.xml")) {
                        final InputStream inputStream = zipFile.getInputStream(zipEntry);
                        final TransactionRecord trx = getOrCreateEntry(trxNo, transactionMap);

                        // read metadata with SAX
                        final SessionState ss = new SessionState();
                        try {
                            final SAXParserFactory factory = SAXParserFactory.newDefaultInstance();
                            // The factory is hardened before newSAXParser so the parser takes on
                            // its settings.
                            com.xk72.util.XmlFactoryHardener.harden(factory);
                            final SAXParser saxParser = factory.newSAXParser();
                            final XMLReader xmlReader = saxParser.getXMLReader();
                            xmlReader.setContentHandler(new SessionXmlHandler(this, ss));
                            xmlReader.parse(new InputSource(inputStream));
                        }
                        catch (SAXException|ParserConfigurationException e) {
                            // This IOException is not caught here; @SneakyThrows lets it leave
                            // importSession undeclared, so one bad metadata file ends the whole
                            // import.
                            throw new IOException("Failed to parse metadata XML", e);
                        }

                        // copy metadata
                        final SessionTimers timers = ss.getTimers();
                        try {
                            trx.setStartTime(parseSazDate(timers.getStartTime()));
                            trx.setRequestBeginTime(parseSazDate(timers.getStartTime()));
                            trx.setRequestCompleteTime(parseSazDate(timers.getRequestCompleteTime()));
                            trx.setResponseBeginTime(parseSazDate(timers.getResponseBeginTime()));
                            trx.setEndTime(parseSazDate(timers.getEndTime()));
                            // A zero duration is stored as null, so zero reads as not recorded.
                            trx.setDnsDuration(timers.getDnsDuration() != 0 ? timers.getDnsDuration() : null);
                            trx.setConnectDuration(timers.getConnectDuration() != 0 ? timers.getConnectDuration() : null);
                            trx.setSslDuration(timers.getSslDuration() != 0 ? timers.getSslDuration() : null);
                        }
                        catch (ParseException e) {
                            // Dates are set in order, so a bad value keeps the earlier ones: if
                            // the response begin time fails, the request times stay set but the
                            // end time and all three durations are skipped.
                            log.warn("SAZ: Failed to parse metadata date: " + e, e);
                        }

                        if (ss.getFlag("x-clientip") != null) {
                            // Only flags that are present are applied; getByName parses a literal
                            // IP without lookup but resolves a host name through DNS.
                            trx.setClientAddress(InetAddress.getByName(ss.getFlag("x-clientip")));
                        }

                        if (ss.getFlag("x-clientport") != null) {
                            // A non-numeric port throws NumberFormatException, which is not caught
                            // and ends the import.
                            trx.setClientLocalPort(Integer.parseInt(ss.getFlag("x-clientport")));
                        }

                        if (ss.getFlag("x-hostip") != null) {
                            trx.setRemoteAddress(InetAddress.getByName(ss.getFlag("x-hostip")));
                        }

                        if (ss.getFlag("x-egressport") != null) {
                            trx.setRemoteLocalPort(Integer.parseInt(ss.getFlag("x-egressport")));
                        }

                        if (ss.getFlag("x-responsebodytransferlength") != null) {
                            // Commas are stripped so 1,234 parses as 1234; readResponse also sets
                            // the size for a non-empty body, so whichever of the _m.xml and _s.txt
                            // entries comes later decides it.
                            trx.setResponseSize(Long.parseLong(ss.getFlag("x-responsebodytransferlength").replace(",", "")));
                        }

                        trx.setKeptAlive(ss.isEnabled());

                        final StringBuilder notesBuilder = new StringBuilder();
                        if (ss.getFlag("x-processinfo") != null) {
                            notesBuilder.append("Client Process: " + ss.getFlag("x-processinfo") + "\n");
                        }

                        if (notesBuilder.length() > 0) {
                            // Notes are set only when something was appended, and trim drops the
                            // trailing newline.
                            trx.setNotes(notesBuilder.toString().trim());
                        }

                        inputStream.close();
                    }
                    else if (entryName.endsWith("_s.txt")) {
                        readResponse(zipFile.getInputStream(zipEntry), getOrCreateEntry(trxNo, transactionMap));
                    }
                }
            }
        }

        // Keys are sorted as numbers, so "2" comes before "10", and the session order follows
        // that.
        final List<String> keys = new ArrayList<>(transactionMap.keySet());
        // BigInteger compares digit strings of any length without the overflow that int or long
        // parsing would risk.
        Collections.sort(keys, (a, b) -> new BigInteger(a).compareTo(new BigInteger(b)));
        for (final String trxNo : keys) {
            loaded.addTransaction(transactionMap.get(trxNo));
        }

        return loaded;
    }

    /**
     * Reads the response header, copies the whole body into memory and stores both on the record;
     * it always returns true.
     */
    private static boolean readResponse(
        final InputStream entityBodyInputStream,
        final TransactionRecord trx) throws IOException
    {
        final HttpHeaderInputStream hin = new HttpHeaderInputStream(entityBodyInputStream);
        final HttpFields responseHeader = hin.readHeaders(false);
        final ByteArrayOutputStream responseBytes = new ByteArrayOutputStream();

        try (final InputStream s = unwrapChunked(responseHeader, hin)) {
            // A chunked response gets a decoding wrapper, so a different stream means the stored
            // body is de-chunked, and the record is marked decoded.
            if (s != hin) {
                trx.setResponseBodyDecoded(true);
            }
            FileUtil.copy(s, responseBytes);
        }

        trx.setResponseHeader(responseHeader);
        // An empty body leaves body and size untouched, so a size taken from metadata survives.
        if (responseBytes.size() > 0) {
            trx.setResponseBody(responseBytes.toByteArray());
            trx.setResponseSize((long) responseBytes.size());
        }

        trx.setStatus(ProxyEventStatus.COMPLETE);
        return true;
    }

    /**
     * Wraps the stream for chunked decoding only when Transfer-Encoding is exactly chunked,
     * ignoring case; any other value, or none, returns the stream unchanged.
     */
    private static InputStream unwrapChunked(
        final HttpFields headers,
        final InputStream in)
    {
        InputStream result = in;
        final String transferEncoding = headers.getField("Transfer-Encoding");
        if (transferEncoding != null && transferEncoding.equalsIgnoreCase("chunked")) {
            result = new ChunkedInputStream(result);
        }
        return result;
    }

    /**
     * Converts a SAZ session date to a {@link java.util.Date}.
     */
    private static Date parseSazDate(final String dateString) throws ParseException
    {
        // A missing timer yields null for the caller to store.
        if (dateString == null)
            return null;

        // convert the date so that it can be parsed by SimpleDateFormat
        // fractional seconds are restricted to three precision places
        final String dateString1 = dateString.replaceFirst("(\\.[0-9]{1,3})[0-9]*", "$1");

        // SimpleDateFormat.parse only accept unseparated time zones (i.e. "+0000" rather than "+00:00")
        final String dateString2 = dateString1.replaceFirst("((\\+|-)[0-9]+):([0-9]+)", "$1$3");

        if (dateString2.equals("0001-01-01T00:00:00"))
            return null;

        // Any string still lacking fractional seconds or an offset after the rewrites throws
        // ParseException here.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        return sdf.parse(dateString2);
    }

    /**
     * Reads the request header and body, then fills method, protocol version and target from the
     * request line; it always returns true.
     */
    private static boolean readRequest(
        final InputStream entityBodyInputStream,
        final TransactionRecord trx) throws IOException
    {
        final HttpHeaderInputStream hin = new HttpHeaderInputStream(entityBodyInputStream);
        final HttpFields requestHeader = hin.readHeaders(true);
        trx.setRequestHeader(requestHeader);
        final ByteArrayOutputStream requestBytes = new ByteArrayOutputStream();

        // The body is read before the request line is examined, so a ProxyException below still
        // leaves the body stored.
        try (final InputStream s = unwrapChunked(requestHeader, hin)) {
            FileUtil.copy(s, requestBytes);
        }

        try {
            trx.setMethod(requestHeader.getRequestMethod());
            trx.setProtocolVersion(requestHeader.getRequestProtocolVersion());

            if ("CONNECT".equals(trx.getMethod())) {
                final String requestString = requestHeader.getRequestString();
                // The last colon splits host from port, so [::1]:443 gives host [::1] and port
                // 443.
                final int colonPos = requestString.lastIndexOf(':');
                if (colonPos == -1)
                    throw new ProxyException("CONNECT request didn't include a port: " + requestString);

                final String host = requestString.substring(0, colonPos);
                final int port = Integer.parseInt(requestString.substring(colonPos + 1));
                // A CONNECT target is recorded as https to that host and port.
                trx.setProtocol("https");
                trx.setHost(host);
                trx.setPort(port);
            }
            else {
                try {
                    final URL url = UrlUtil.newUrl(requestHeader.getRequestString());
                    trx.setUrl(url);
                }
                catch (MalformedURLException e) {
                    // A request string that is not a full URL, such as a plain path with query,
                    // falls back to the Host header plus that string.
                    trx.setHost(requestHeader.getHost());
                    trx.setPathAndQuery(requestHeader.getRequestString());
                }
            }
        }
        catch (ProxyException e) {
            // ignore
        }

        if (requestBytes.size() > 0) {
            trx.setRequestBody(requestBytes.toByteArray());
            trx.setRequestSize((long) requestBytes.size());
        }

        return true;
    }

    /**
     * Returns the record for this number, adding a new one to the map on first use so later
     * entries for the same number reuse it.
     */
    private static TransactionRecord getOrCreateEntry(final String id, final Map<String, TransactionRecord> map)
    {
        TransactionRecord trx;
        if ((trx = map.get(id)) == null) {
            trx = new TransactionRecord();
            map.put(id, trx);
        }

        return trx;
    }
}
