/*
 * Reassembles TLS handshake messages from the plaintext handshake record bodies passed to
 * onRecordData. It decodes ClientHello, ServerHello and Certificate messages into callback objects
 * for subclasses. A handshake message can span several records, so a small state machine keeps the
 * message type, its 24-bit length and a partly filled body between calls, and hands a body to
 * parseHandshake only once it is complete. Decoding failures are logged at debug level and
 * swallowed, so a malformed message produces no callback. The other listener methods keep a
 * running record-size total and time the first handshake notification, with empty hooks for
 * subclasses.
 */
package com.xk72.proxy.ssl;

import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SSLHandshakeParser implements SSLRecordListener {
    private static final Logger log = LoggerFactory.getLogger(SSLHandshakeParser.class);

    /**
     * Parsing position inside the current handshake message; it survives across onRecordData
     * calls, so a message split over records resumes where it stopped.
     */
    private State state = State.READ_TYPE;
    private byte[] body;

    /**
     * Header fields of the message being assembled: its type byte, its declared 24-bit body
     * length, and how many body bytes have been copied so far.
     */
    private byte type = -1;
    private int length = -1;
    private int filled = -1;

    /**
     * Captured at construction, so the elapsed time reported by onHandshakeElapsed runs from
     * parser creation, not from the first record.
     */
    private final long startTime = System.currentTimeMillis();
    private boolean handshakeSeen = false;
    private long recordBytes = 0;

    @Override
    public final void onRecordData(byte[] data) {
        // The index advances inside each case, one byte per header state and a whole run of bytes
        // in READ_HELLO, so one call can finish several messages or stop in the middle of a
        // header.
        for (int i = 0; i < data.length; ) {
            switch (state) {
                case READ_TYPE:
                    type = data[i++];
                    state = State.READ_LENGTH_HI;
                    break;

                case READ_LENGTH_HI:
                    // The length is big-endian across three bytes: for 00 01 2C the three states
                    // build 0x00 << 16, then OR 0x01 << 8, then OR 0x2C, giving 300.
                    length = (data[i++] & 0xFF) << 16;
                    state = State.READ_LENGTH_MID;
                    break;

                case READ_LENGTH_MID:
                    length |= (data[i++] & 0xFF) << 8;
                    state = State.READ_LENGTH_LOW;
                    break;

                case READ_LENGTH_LOW:
                    length |= (data[i++] & 0xFF);
                    state = State.READ_HELLO;
                    // Falling through lets a zero-length message be dispatched at once with an
                    // empty body, and starts copying any bytes left in this array without another
                    // loop pass.
                    body = new byte[length];
                    filled = 0;
                    // no break

                case READ_HELLO:
                    // Takes no more than this array still holds and the message still needs; for a
                    // 300-byte body with 100 bytes available, 100 are copied and the rest wait for
                    // the next record.
                    int copy = Math.min(data.length - i, length - filled);
                    System.arraycopy(data, i, body, filled, copy);
                    i += copy;
                    filled += copy;

                    // Only a complete body is parsed; the state then returns to READ_TYPE, so the
                    // next byte, in this array or a later one, starts a new message.
                    if (filled == length) {
                        parseHandshake(type, body);
                        state = State.READ_TYPE;
                    }
            }
        }
    }

    /**
     * Decodes the body by walking a single offset through the fixed layout; any read past the end
     * throws, and every RuntimeException is caught at the bottom, so truncated input yields a
     * debug log and no callback.
     */
    protected void parseHandshake(final byte type, final byte[] body) {
        try {
            // Type 1 is ClientHello: version, 32-byte random, session ID, cipher suite list,
            // compression list, then optional extensions.
            if (type == 1) {
                int offset = 0;
                TlsVersion ver = TlsVersion.of(body[offset++] & 0xFF, body[offset++] & 0xFF);
                // skip the 32 byte random
                offset += 32;
                byte[] sessionID = new byte[body[offset++] & 0xFF];
                System.arraycopy(body, offset, sessionID, 0, sessionID.length);
                offset += sessionID.length;

                // The cipher suite list length is in bytes and each suite takes two, so a length
                // of 6 gives three entries.
                final CipherSuite[] cipherSuites = new CipherSuite[(((body[offset++] & 0xFF) << 8) + (body[offset++] & 0xFF)) / 2];
                for (int i = 0; i < cipherSuites.length; i++)
                    cipherSuites[i] = CipherSuite.of(body[offset++] & 0xFF, body[offset++] & 0xFF);

                byte[] compression = new byte[body[offset++] & 0xFF];
                offset += compression.length;

                List<String> protocols = null;
                String serverName = null;
                List<SSLExtension> extensions = new ArrayList<>();
                // Extensions are optional; a body ending right after the compression methods
                // leaves the extension list empty and both protocols and serverName null.
                if (offset != body.length) {
                    int ext_length = ((body[offset++] & 0xFF) << 8) + (body[offset++] & 0xFF);
                    int end = offset + ext_length;
                    // The extension block must end exactly at the end of the body; otherwise the
                    // message is rejected and no ClientHello is reported.
                    if (end != body.length) throw new IllegalStateException();

                    int ext_type;
                    byte[] ext;
                    while (offset < end) {
                        ext_type = ((body[offset++] & 0xFF) << 8) + (body[offset++] & 0xFF);
                        ext = new byte[((body[offset++] & 0xFF) << 8) + (body[offset++] & 0xFF)];
                        System.arraycopy(body, offset, ext, 0, ext.length);

                        // Every extension is recorded with its raw bytes, including ALPN and SNI,
                        // before any type-specific decoding.
                        extensions.add(new SSLExtension(ext_type, ext));
                        if (ext_type == 16) {
                            // ALPN list is read in place; the offset ends after the list
                            protocols = new ArrayList<>();
                            offset = parseTLS_ALPN_Extension(body, offset, protocols);
                            // The continue is needed because the returned offset already lies past
                            // the list; adding ext.length as well would skip into the next
                            // extension.
                            continue;
                        }

                        // Type 0 is server_name; only a non-null host name replaces one found
                        // earlier.
                        if (ext_type == 0) {
                            String name = parseTLS_SNI_Extension(ext);
                            if (name != null) serverName = name;
                        }
                        offset += ext.length;
                    }
                }

                // An empty session ID is passed as null, not as a zero-length array.
                onClientHello(new ClientHello(ver, (sessionID.length == 0 ? null : sessionID), cipherSuites, protocols, extensions, serverName));
            } else if (type == 2) {
                int offset = 0;
                TlsVersion ver = TlsVersion.of(body[offset++] & 0xFF, body[offset++] & 0xFF);
                // skip the 32 byte random
                offset += 32;
                byte[] sessionID = new byte[body[offset++] & 0xFF];
                System.arraycopy(body, offset, sessionID, 0, sessionID.length);
                offset += sessionID.length;

                String cipherSuite = CipherSuite.of(body[offset++] & 0xFF, body[offset++] & 0xFF).getName();
                // skip the compression method
                offset++;

                List<SSLExtension> extensions = new ArrayList<>();
                String application = null;
                if (offset != body.length) {
                    int ext_length = ((body[offset++] & 0xFF) << 8) + (body[offset++] & 0xFF);
                    int end = offset + ext_length;
                    if (end != body.length) throw new IllegalStateException();

                    while (offset < end) {
                        byte[] ext;
                        int ext_type = ((body[offset++] & 0xFF) << 8) + (body[offset++] & 0xFF);
                        ext = new byte[((body[offset++] & 0xFF) << 8) + (body[offset++] & 0xFF)];
                        System.arraycopy(body, offset, ext, 0, ext.length);
                        extensions.add(new SSLExtension(ext_type, ext));

                        if (ext_type == 16) {
                            // ALPN (application layer protocol negotiation)
                            int ext_list_length = ((body[offset++] & 0xFF) << 8) + (body[offset++] & 0xFF);
                            int ext_list_end = offset + ext_list_length;

                            List<String> apps = new ArrayList<>();
                            while (offset < ext_list_end) {
                                int ext_app_len = body[offset++] & 0xFF;
                                String app_proto = new String(body, offset, ext_app_len, StandardCharsets.US_ASCII);
                                offset += ext_app_len;
                                apps.add(app_proto);
                            }

                            // A list of any size other than one leaves application null.
                            if (apps.size() == 1) application = apps.get(0);
                            continue;
                        }

                        offset += ext.length;
                    }
                }

                onServerHello(new ServerHello(ver, ((sessionID.length == 0) ? null : sessionID), application, cipherSuite, extensions));
            } else if (type == 11) {
                // Type 11 is Certificate; SSLSnooper.parseCertificates returns the certificates it
                // could read, possibly none.
                onCertificates(SSLSnooper.parseCertificates(body));
            }
        } catch (RuntimeException ex) {
            log.debug("Failed to parse handshake message type {}: {}", type, ex.getMessage());
        }
    }

    /**
     * Reads an ALPN protocol_name_list from its 2-byte length and returns the offset just after
     * the list; each entry is a one-byte length then ASCII bytes, so 02 'h' '2' adds "h2".
     */
    private static int parseTLS_ALPN_Extension(final byte[] body, int offset, final List<String> names) {
        int list_size = ((body[offset++] & 0xFF) << 8) +
                (body[offset++] & 0xFF);

        int list_end = offset + list_size;

        while (offset < list_end) {
            int name_length = body[offset++] & 0xFF;

            String name = new String(body, offset, name_length, StandardCharsets.US_ASCII);
            offset += name_length;

            names.add(name);
        }

        return offset;
    }

    /**
     * Decodes a server_name list from the extension's own bytes; each entry of type 0 sets the
     * result, so the last such entry wins, and other types are skipped by their length. An empty
     * extension returns null.
     */
    private static String parseTLS_SNI_Extension(final byte[] body) {
        String hostName = null;
        int offset = 0;
        if (body.length > 0) {
            int list_size = ((body[offset++] & 0xFF) << 8) +
                    (body[offset++] & 0xFF);

            int list_end = offset + list_size;

            while (offset < list_end) {
                // The type byte is read with sign extension, but the only value compared is 0, so
                // the sign does not change the outcome.
                int type = body[offset++];
                int name_length = ((body[offset++] & 0xFF) << 8) +
                        (body[offset++] & 0xFF);

                if (type == 0) hostName = new String(body, offset, name_length, StandardCharsets.US_ASCII);

                offset += name_length;
            }
        }

        return hostName;
    }

    /**
     * Subclass hooks called from parseHandshake once per successfully decoded message; empty by
     * default.
     */
    protected void onClientHello(final ClientHello clientHello) {}

    protected void onServerHello(final ServerHello serverHello) {}

    protected void onCertificates(final List<Certificate> certs) {}

    @Override
    public final void onRecordSize(long size) {
        // Keeps a running total, so onRecordBytes receives the cumulative size: records of 47 and
        // 6 bytes report 47, then 53.
        recordBytes += size;
        onRecordBytes(recordBytes);
    }

    protected void onRecordBytes(final long recordBytes) {}

    @Override
    public void onHandshakeMessage() {
        // Only the first call reports elapsed time; handshakeSeen suppresses later calls so the
        // measurement is taken once per parser.
        if (!handshakeSeen) {
            onHandshakeElapsed(System.currentTimeMillis() - startTime);
            handshakeSeen = true;
        }
    }

    protected void onHandshakeElapsed(final long elapsedMillis) {}

    @Override
    public void onUnknownRecord() {}

    @Override
    public void onAlert(byte level, byte description) {}

    @Override
    public void onChangeCipherSpec() {}

    @Override
    public void onApplicationData() {}

    @Override
    public void onEncryptedRecord() {}

    private enum State {
        READ_TYPE, READ_LENGTH_HI, READ_LENGTH_MID, READ_LENGTH_LOW, READ_HELLO
    }
}
