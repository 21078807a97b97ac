/*
 * HPACK-encodes proxy header fields into an HTTP/2 header block with one Encoder, whose dynamic
 * table state carries from call to call. For HTTP/1 fields, the request or status line is first
 * turned into pseudo-headers, and Host and Cookie are moved into them. Every other field is then
 * written with a lowercased name, leaving out connection-specific headers. A table size change
 * made by setTableSize is buffered and placed at the front of the next encoded block.
 */
package com.xk72.proxy.http2;

import com.twitter.hpack.Encoder;
import com.xk72.proxy.Fields;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.http.HttpFieldsException;
import com.xk72.proxy.http.HttpRequestLine;
import com.xk72.proxy.http.HttpStatusLine;
import com.xk72.proxy.lib.UrlUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

@Slf4j(topic = "com.xk72.proxy.http2.CompressionContext")
public final class HeaderCompressor {
    /**
     * 4096 is the HPACK default dynamic table size. Because the encoder keeps shared table state,
     * blocks must be encoded in the order they are sent.
     */
    private final Encoder encoder = new Encoder(4096);
    /**
     * Encoded dynamic table size update waiting for the next encode call; null when none is
     * pending.
     */
    private byte[] pendingTableSizeUpdate = null;

    /**
     * On an IOException the change is only logged and nothing is queued.
     */
    public final void setTableSize(final int tableSize) {
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            this.encoder.setMaxHeaderTableSize(byteArrayOutputStream, tableSize);
            this.pendingTableSizeUpdate = byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            log.debug("Error encoding header table size change", e);
        }
    }

    /**
     * IOException from the encoder, and HttpFieldsException wrapped as IOException, escape undeclared
     * through SneakyThrows.
     */
    @SneakyThrows
    public final byte[] encode(final Fields fields) {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // HPACK expects a table size update at the start of a header block, so it is written first
        // and then dropped so that it goes out once.
        if (this.pendingTableSizeUpdate != null) {
            byteArrayOutputStream.write(this.pendingTableSizeUpdate);
            this.pendingTableSizeUpdate = null;
        }

        // Set when Host or Cookie were already emitted from the first-line handling, so the field
        // loop below skips the plain versions.
        boolean hostWritten = false;
        boolean cookiesWritten = false;

        // HTTP/1 fields carry the request or status line, which becomes HTTP/2 pseudo-headers
        if (!(fields instanceof Http2Fields) && fields instanceof HttpFields) {
            try {
                final String firstLine;
                if ((firstLine = ((HttpFields) fields).getFirstLine()) != null) {
                    // A line starting with HTTP is a status line: "HTTP/1.1 404 Not Found" yields
                    // :status 404, and a negative parsed code throws IllegalStateException.
                    if (firstLine.startsWith("HTTP")) {
                        final int statusCode;
                        if ((statusCode = new HttpStatusLine(firstLine).getStatusCode()) < 0) {
                            throw new IllegalStateException();
                        }
                        this.encoder.encodeHeader(byteArrayOutputStream, Http2PseudoHeaders.STATUS,
                                String.valueOf(statusCode).getBytes(Http2PseudoHeaders.UTF8_CHARSET), false);
                    } else {
                        final HttpRequestLine httpRequestLine = new HttpRequestLine(firstLine);
                        this.encoder.encodeHeader(byteArrayOutputStream, Http2PseudoHeaders.METHOD,
                                httpRequestLine.getMethod().getBytes(Http2PseudoHeaders.UTF8_CHARSET), false);
                        final String uri;
                        // Asterisk form, as in "OPTIONS * HTTP/1.1", gets scheme https and path *
                        // with no authority.
                        if ((uri = httpRequestLine.getUri()).equals("*")) {
                            this.encoder.encodeHeader(byteArrayOutputStream, Http2PseudoHeaders.SCHEME,
                                    "https".getBytes(Http2PseudoHeaders.UTF8_CHARSET), false);
                            this.encoder.encodeHeader(byteArrayOutputStream, Http2PseudoHeaders.PATH,
                                    "*".getBytes(Http2PseudoHeaders.UTF8_CHARSET), false);
                        } else if (uri.startsWith("/")) {
                            this.encoder.encodeHeader(byteArrayOutputStream, Http2PseudoHeaders.SCHEME,
                                    "https".getBytes(Http2PseudoHeaders.UTF8_CHARSET), false);
                            final String host;
                            if ((host = fields.getField("Host")) != null) {
                                hostWritten = true;
                                this.encoder.encodeHeader(byteArrayOutputStream, Http2PseudoHeaders.AUTHORITY,
                                        host.getBytes(Http2PseudoHeaders.UTF8_CHARSET), false);
                            }
                            this.encoder.encodeHeader(byteArrayOutputStream, Http2PseudoHeaders.PATH,
                                    uri.getBytes(Http2PseudoHeaders.UTF8_CHARSET), false);
                        } else {
                            // Absolute form: scheme, authority and path come from the parsed URL,
                            // and an empty path becomes * for OPTIONS and / otherwise.
                            final URL url = UrlUtil.newUrl(uri);
                            this.encoder.encodeHeader(byteArrayOutputStream, Http2PseudoHeaders.SCHEME,
                                    url.getProtocol().getBytes(Http2PseudoHeaders.UTF8_CHARSET), false);
                            this.encoder.encodeHeader(byteArrayOutputStream, Http2PseudoHeaders.AUTHORITY,
                                    url.getAuthority().getBytes(Http2PseudoHeaders.UTF8_CHARSET), false);
                            this.encoder.encodeHeader(byteArrayOutputStream, Http2PseudoHeaders.PATH,
                                    (!url.getFile().isEmpty() ? url.getFile()
                                            : "OPTIONS".equals(httpRequestLine.getMethod()) ? "*" : "/")
                                            .getBytes(Http2PseudoHeaders.UTF8_CHARSET), false);
                        }
                        final String cookies;
                        // Cookies are split into one cookie field per crumb, so "a=1; b=2" is
                        // encoded as "a=1" and "b=2".
                        if ((cookies = fields.getCookies()) != null) {
                            cookiesWritten = true;
                            for (final String cookie : cookies.split(";")) {
                                this.encoder.encodeHeader(byteArrayOutputStream, Http2PseudoHeaders.COOKIE,
                                        cookie.trim().getBytes(Http2PseudoHeaders.UTF8_CHARSET), false);
                            }
                        }
                    }
                }
            } catch (HttpFieldsException e) {
                throw new IOException(e);
            }
        }

        // Names are lowercased before encoding, as HTTP/2 field names must be lowercase.
        for (int index = 0, fieldCount = fields.getFieldCount(); index < fieldCount; index++) {
            final String name = fields.getFieldName(index).toLowerCase();
            final String value = fields.getFieldValue(index);
            if ((hostWritten && "host".equals(name)) || (cookiesWritten && "Cookie".equalsIgnoreCase(name))) {
                continue;
            }

            // Connection-specific headers are not allowed in HTTP/2
            boolean ok;
            // ok marks a field to drop: connection, keep-alive, proxy-connection,
            // transfer-encoding and upgrade are skipped, and any other name is encoded.
            if (!name.equals("connection")) {
                if (name.equals("keep-alive")) {
                    ok = true;
                } else if (!name.equals("proxy-connection")) {
                    if (!name.equals("transfer-encoding")) {
                        if (!name.equals("upgrade")) {
                            ok = false;
                        } else {
                            ok = true;
                        }
                    } else {
                        ok = true;
                    }
                } else {
                    ok = true;
                }
            } else {
                ok = true;
            }
            if (ok) {
                continue;
            }
            // Sensitivity comes only from Http2Fields and is passed as the encoder's sensitive
            // flag; plain HttpFields are never marked sensitive.
            boolean webpageTest = fields instanceof Http2Fields && ((Http2Fields) fields).isSensitive(name, value);
            this.encoder.encodeHeader(byteArrayOutputStream, name.getBytes(Http2PseudoHeaders.UTF8_CHARSET),
                    value.getBytes(Http2PseudoHeaders.UTF8_CHARSET), webpageTest);
        }

        return byteArrayOutputStream.toByteArray();
    }
}
