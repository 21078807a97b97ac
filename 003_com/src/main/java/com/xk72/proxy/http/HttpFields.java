/*
 * Holds an HTTP header block: a request or status line plus the name and value fields kept by the
 * parent Fields. Reading first peeks at raw bytes to check that the stream starts with a plausible
 * HTTP first line, pushes those bytes back, reads the line and hands the rest to the parent. An
 * unrecognised start leaves the block empty. Parsed request and status lines are cached lazily and
 * dropped whenever the first line changes. Serialisation keeps only names, values and the first
 * line.
 */
package com.xk72.proxy.http;

import com.xk72.proxy.Fields;
import com.xk72.proxy.io.HttpHeaderInputStream;
import com.xk72.proxy.io.LineReader;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import lombok.Getter;
import lombok.Setter;
import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class HttpFields extends Fields implements Cloneable {

    private static final long serialVersionUID = 801536825957185047L;

    @Getter
    private String firstLine;

    /**
     * -1 means unknown; because both fields are transient, they go back to -1 on deserialisation,
     * reset and read.
     */
    @Getter
    @Setter
    private transient long rawSize = -1;

    @Getter
    @Setter
    private transient long receiveTime = -1;

    /**
     * These cached parses must be cleared whenever firstLine changes, or a stale method or status
     * would be returned.
     */
    private transient HttpRequestLine requestLine;
    private transient HttpStatusLine statusLine;

    /**
     * Reads in the same order that writeObject writes: names, values, then the first line.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        fieldNames = (ArrayList<String>) in.readObject();
        fieldValues = (ArrayList<String>) in.readObject();
        firstLine = (String) in.readObject();
        rawSize = -1;
        receiveTime = -1;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(fieldNames);
        out.writeObject(fieldValues);
        out.writeObject(firstLine);
    }

    @Override
    public void reset() {
        super.reset();
        firstLine = null;
        requestLine = null;
        statusLine = null;
        rawSize = -1;
        receiveTime = -1;
    }

    @Override
    public void read(LineReader in,boolean isRequest) {
        // Cleared up front so a failed read never keeps the previous message's first line or
        // sizes.
        firstLine = null;
        requestLine = null;
        statusLine = null;
        rawSize = -1;
        receiveTime = -1;

        if (readFirstLine(in,isRequest)) {
            super.read(in,isRequest);
        } else {
            // The parent's fields are cleared as well, so isEmpty is true and write outputs
            // nothing.
            super.reset();
        }
    }

    @SneakyThrows
    protected boolean readFirstLine(LineReader in,boolean isRequest) {
        // scanHeaderStart pushes back the bytes it peeks at, so readRawLine sees them again from
        // the start.
        if (scanHeaderStart(in,isRequest)) {
            firstLine = in.readRawLine();
            if (firstLine == null) throw new EOFException("EOF reading HTTP headers");
            // Skips blank lines before the first line, such as a stray CRLF left after a previous
            // body.
            while (HttpHeaderInputStream.stripLineEnding(firstLine).length() == 0) {
                firstLine = in.readRawLine();
                if (firstLine == null) throw new EOFException("EOF reading HTTP headers");
            }

            if (firstLine.indexOf("HTTP/") == -1) {
                firstLine = null;
            } else {
                firstLine = HttpHeaderInputStream.stripLineEnding(firstLine);
            }

            try {
                // Parsing here both validates the line and fills the cache; an HttpFieldsException
                // rejects the line by nulling it.
                if (isRequest) parseRequestLine();
                else parseStatusLine();
            } catch (HttpFieldsException ex) {
                firstLine = null;
            }
        }

        return firstLine != null;
    }

    /**
     * Reads into a buffer that doubles from 128 bytes until checkFirstLine gives a decision. Once
     * the buffer reaches 32768 bytes without a decision, it returns false. If input ends first, it
     * returns true and leaves readFirstLine to deal with what was read.
     */
    private static boolean scanHeaderStart(LineReader in,boolean isRequest) throws IOException {
        byte buf[] = new byte[128];
        int len = 0;
        Boolean result;

        try {
            int read;
            while ((read = in.read(buf,len,buf.length-len)) >= 0) {
                len += read;
                result = HttpHeaderParser.checkFirstLine(isRequest,buf,len);
                if (Boolean.TRUE.equals(result)) return true;
                if (Boolean.FALSE.equals(result)) return false;

                if (len == buf.length) {
                    if (len == 32768) return false;
                    byte temp[] = new byte[buf.length<<1];
                    System.arraycopy(buf,0,temp,0,len);
                    buf = temp;
                }
            }
        } finally {
            // Every peeked byte is pushed back, including when the read throws.
            in.unread(buf,0,len);
        }

        return true;
    }

    @Override
    @SneakyThrows
    protected void write(ByteArrayOutputStream out) {
        // An empty block writes nothing at all, not even the terminating blank line.
        if (!isEmpty()) {
            writeFirstLine(out);
            super.write(out);
        }
    }

    public boolean isEmpty() {
        return firstLine == null;
    }

    @SneakyThrows
    protected void writeFirstLine(ByteArrayOutputStream out) {
        // The first line is written as Latin-1 bytes followed by CRLF.
        out.write(HttpHeaderInputStream.toLatin1Bytes(firstLine));
        out.write(crlf);
    }

    public void setFirstLine(String firstLine) {
        this.firstLine = firstLine;
        requestLine = null;
        statusLine = null;
    }

    private HttpRequestLine parseRequestLine() {
        if (requestLine == null) requestLine = new HttpRequestLine(firstLine);
        return requestLine;
    }

    private HttpStatusLine parseStatusLine() {
        if (statusLine == null) statusLine = new HttpStatusLine(firstLine);
        return statusLine;
    }

    public String getRequestMethod() {
        return parseRequestLine().getMethod();
    }

    public String getRequestString() {
        return parseRequestLine().getUri();
    }

    public String getRequestProtocolVersion() {
        return parseRequestLine().getVersion();
    }

    public String getResponseProtocolVersion() {
        return parseStatusLine().getVersion();
    }

    public int getResponseStatus()
    {
        // Returns -1 instead of throwing when the status line does not parse.
        try { return parseStatusLine().getStatusCode(); } catch (HttpFieldsException ex) { return -1; }
    }

    public void setResponseStatus(int status,String reason)  {
        setResponseStatus(null,status,reason);
    }

    public void setResponseStatus(String version,int status,String reason) {
        String v = null;
        // A null version is taken from the current status line, with HTTP/1.1 as the fallback when
        // that line does not parse. For example, (407, "Proxy Authentication Required") becomes
        // "HTTP/1.1 407 Proxy Authentication Required" in that case.
        try { if (version == null) v = getResponseProtocolVersion(); else v = version; } catch (HttpFieldsException ex) { v = "HTTP/1.1"; }
        setFirstLine(reason != null ? (v + " " + status + " " + reason) : (v + " " + status));
    }

    public void setConnect(String host,int port,String version) {
        String v = null;
        try { if (version == null) v = getRequestProtocolVersion(); else v = version; } catch (HttpFieldsException ex) { v = "HTTP/1.1"; }
        setFirstLine("CONNECT " + host + ":" + (port<0 ? 443 : port) + " " + v);
    }

    public void setRequestFields(String method,String protocol,String host,int port,String url,String version,boolean absolute) {
        String v = null;
        try { if (version == null) v = getRequestProtocolVersion(); else v = version; } catch (HttpFieldsException ex) { v = "HTTP/1.1"; }
        if (absolute) {
            setFirstLine(method + " " + protocol + "://" + host + (port<0 ? "" : (":" + port)) + url + " " + v);
        } else {
            setFirstLine(method + " " + url + " " + v);
        }
    }

    public String getResponseStatusDescription() {
        return parseStatusLine().getReason();
    }

    /**
     * Parses the text after the last "HTTP/" up to the next space, so "HTTP/1.1 200 OK" yields
     * 1.1. A missing line, a missing prefix or a non-numeric version yields -1.
     */
    public double getHttpVersion() {
        if (firstLine != null) {
            int i = firstLine.lastIndexOf("HTTP/");
            if (i != -1) {
                int end = firstLine.indexOf(' ',i);
                try {
                    return end != -1 ? Double.parseDouble(firstLine.substring(i+5,end)) : Double.parseDouble(firstLine.substring(i+5));
                } catch (NumberFormatException ex) {
                    log.warn(ex.toString(),ex);
                    return -1;
                }
            } else {
                return -1;
            }
        } else return -1;
    }

    @Override
    public HttpFields clone() {
        HttpFields fields = new HttpFields();
        fields.firstLine = firstLine;
        fields.fieldNames = new ArrayList<>(fieldNames);
        fields.fieldValues = new ArrayList<>(fieldValues);
        return fields;
    }
}
