/*
 * Encodes proxy header fields into HPACK header blocks with one stateful encoder whose dynamic
 * table starts at 4096 bytes. setHeaderTableSize records a table size update, and the next encode
 * call puts it in front of its block. For HTTP/1-style fields, encode first derives :status, or
 * :method, :scheme, :authority, :path and separate cookie fields, from the first line. It then
 * emits the remaining fields lowercased, dropping fields it has already sent and
 * connection-specific ones. The encoder's table persists between calls, so blocks must reach the
 * peer in the order encode produced them.
 */
package com.xk72.proxy.http2;

import com.twitter.hpack.Encoder;
import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.http.RequestLine;
import com.xk72.proxy.http.StatusLine;
import com.xk72.proxy.lib.UrlUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public final class CompressionContext {
    private final Encoder encoder = new Encoder(4096);
    /**
     * Encoded size update bytes waiting for the next header block, or null when none is pending; a
     * second call to setHeaderTableSize before an encode replaces the first one's bytes.
     */
    private byte[] pendingSizeUpdate = null;

    public final void setHeaderTableSize(int max) {
        try {
            // The update is buffered rather than sent because HPACK only allows a table size
            // update at the start of a header block.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            encoder.setMaxHeaderTableSize(baos, max);
            pendingSizeUpdate = baos.toByteArray();
        } catch (IOException e) {
            // On failure the pending update keeps its previous value and the error is only logged.
            log.debug("Error encoding header table size change", e);
        }
    }

    @SneakyThrows
    public final byte[] encode(Fields f) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The update is used once: it leads this block and is then cleared so later blocks don't
        // repeat it.
        if (pendingSizeUpdate != null) {
            baos.write(pendingSizeUpdate);
            pendingSizeUpdate = null;
        }

        boolean hostAdded = false;
        boolean cookieFound = false;

        // Pseudo-headers are derived only for HttpFields that are not Http2Fields; Http2Fields go
        // straight to the field loop below.
        if (!(f instanceof Http2Fields) && f instanceof HttpFields) {
            try {
                String firstLine;
                if ((firstLine = ((HttpFields) f).getFirstLine()) != null) {
                    /* It's either a response or a request message */
                    if (firstLine.startsWith("HTTP")) {
                        /* A response! */
                        int status;
                        // A negative status code from the parsed status line aborts encoding with
                        // IllegalStateException.
                        if ((status = new StatusLine(firstLine).getStatusCode()) < 0)
                            throw new IllegalStateException();
                        encoder.encodeHeader(baos, HeaderField.STATUS, String.valueOf(status).getBytes(HeaderField.CHARSET), false);
                    } else {
                        /* A request! */
                        RequestLine requestLine = new RequestLine(firstLine);
                        /* Set the :method header on the request */
                        encoder.encodeHeader(baos, HeaderField.METHOD, requestLine.getMethod().getBytes(HeaderField.CHARSET), false);

                        String target;
                        // Asterisk form, as in OPTIONS *, gets scheme https and path *, and no
                        // :authority is sent.
                        if ((target = requestLine.getTarget()).equals("*")) {
                            encoder.encodeHeader(baos, HeaderField.SCHEME, "https".getBytes(HeaderField.CHARSET), false);
                            encoder.encodeHeader(baos, HeaderField.PATH, "*".getBytes(HeaderField.CHARSET), false);
                        } else if (target.startsWith("/")) {
                            encoder.encodeHeader(baos, HeaderField.SCHEME, "https".getBytes(HeaderField.CHARSET), false);
                            String host;
                            // For origin form such as /a?b=1, :authority comes from the Host field
                            // when present, and hostAdded makes the loop below skip Host.
                            if ((host = f.getField("Host")) != null) {
                                hostAdded = true;
                                encoder.encodeHeader(baos, HeaderField.AUTHORITY, host.getBytes(HeaderField.CHARSET), false);
                            }
                            encoder.encodeHeader(baos, HeaderField.PATH, target.getBytes(HeaderField.CHARSET), false);
                        } else {
                            URL u = UrlUtil.parse(target);
                            encoder.encodeHeader(baos, HeaderField.SCHEME, u.getProtocol().getBytes(HeaderField.CHARSET), false);
                            encoder.encodeHeader(baos, HeaderField.AUTHORITY, u.getAuthority().getBytes(HeaderField.CHARSET), false);
                            encoder.encodeHeader(baos, HeaderField.PATH, u.getFile().getBytes(HeaderField.CHARSET), false);
                        }

                        String cookies;
                        if ((cookies = f.getCookies()) != null) {
                            cookieFound = true;
                            // Each cookie pair becomes its own cookie field, so "a=1; b=2" is sent
                            // as "a=1" and "b=2".
                            for (String s : cookies.split(";"))
                                encoder.encodeHeader(baos, HeaderField.COOKIE, s.trim().getBytes(HeaderField.CHARSET), false);
                        }
                    }
                }
            } catch (ProxyException e) {
                // Wrapped as an IOException, which @SneakyThrows lets escape from encode without a
                // throws clause.
                throw new IOException(e);
            }
        }

        for (int i = 0, count = f.getFieldCount(); i < count; i++) {
            // Names are lowercased before they are matched and encoded, so the checks below
            // compare against lowercase names.
            String name = f.getFieldName(i).toLowerCase();
            String value = f.getFieldValue(i);

            /* Skip the host, already sent as the :authority pseudoheader */
            if (hostAdded) {
                if ("host".equals(name)) {
                    continue;
                }
            }

            /* Skip the cookie header, already sent as separate cookie fields */
            if (cookieFound) {
                if ("Cookie".equalsIgnoreCase(name)) {
                    continue;
                }
            }

            /* Those headers shouldn't be transmitted */
            if (name.equals("connection") ||
                    name.equals("keep-alive") ||
                    name.equals("proxy-connection") ||
                    name.equals("transfer-encoding") ||
                    name.equals("upgrade")) continue;

            // Only Http2Fields can mark a field sensitive, which asks the encoder to send it as a
            // never-indexed literal.
            boolean sensitive = f instanceof Http2Fields &&
                    ((Http2Fields)f).isSensitive(name, value);
            encoder.encodeHeader(baos, name.getBytes(HeaderField.CHARSET), value.getBytes(HeaderField.CHARSET), sensitive);
        }

        return baos.toByteArray();
    }
}
