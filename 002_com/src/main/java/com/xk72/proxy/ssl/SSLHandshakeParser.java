/*
 * Reassembles TLS handshake messages from handshake record bodies, decodes three kinds of them,
 * and reports each result through protected callbacks that subclasses override. onRecordData runs
 * a byte-level state machine that keeps its place between calls. A message split over several
 * records, or several messages in one record, are therefore handled alike. Each complete message
 * goes to parseMessage, which decodes ClientHello (type 1), ServerHello (type 2) and Certificate
 * (type 11) messages and ignores other types. Separately, onHandshakeLength keeps a running byte
 * total, and onChangeCipherSpec reports the time from construction to the first change-cipher-spec
 * notification.
 */
package com.xk72.proxy.ssl;

import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Decodes the handshake messages from an SSL handshake. Implementations must extend this class
 * and override the callback methods as required.
 */
public abstract class SSLHandshakeParser implements SslHandshakeListener {

    private static final Logger log = LoggerFactory.getLogger(SSLHandshakeParser.class);
    /**
     * Parse position within the current message; it survives between onRecordData calls, so a
     * header can straddle two records.
     */
    private State state = State.READ_TYPE;
    private byte handshakeType = -1;
    /**
     * Body length, decoded from the three-byte big-endian field that follows the type byte.
     */
    private int messageLength = -1;
    private byte[] messageBody;
    /**
     * Number of body bytes copied into messageBody so far; the message is complete when this
     * equals messageLength.
     */
    private int bytesRead = -1;
    /**
     * Fixed when the parser is created, so onElapsed measures from construction rather than from
     * the first byte seen.
     */
    private final long startTime = System.currentTimeMillis();
    private boolean timeRecorded = false;
    /**
     * Running sum of every length passed to onHandshakeLength.
     */
    private long totalBytes = 0;

    @Override
    public final void onRecordData(byte[] data) {
        // Consumes the whole array, taking one header byte or a run of body bytes per pass, so one
        // array may finish several messages and leave the next one partly read for the following
        // call.
        int p = 0;
        while (p < data.length) {
            switch (state) {
            case READ_TYPE:
                handshakeType = data[p++];
                state = State.READ_LENGTH_HI;
                break;
            case READ_LENGTH_HI:
                // Length bytes are masked with 0xFF so that 0x80 counts as 128, not -128; for
                // example 0x00 0x01 0x00 yields 256.
                messageLength = (data[p++] & 0xFF) << 16;
                state = State.READ_LENGTH_MID;
                break;
            case READ_LENGTH_MID:
                messageLength |= (data[p++] & 0xFF) << 8;
                state = State.READ_LENGTH_LOW;
                break;
            case READ_LENGTH_LOW:
                messageLength |= data[p++] & 0xFF;
                state = State.READ_HELLO;
                // The body buffer is sized exactly. Falling through lets the body copy start from
                // the same array, and a zero-length message is parsed at once because zero bytes
                // are needed.
                messageBody = new byte[messageLength];
                bytesRead = 0;
                // fallthrough to State.READ_HELLO
            case READ_HELLO:
                int available = data.length - p;
                int stillNeeded = messageLength - bytesRead;
                // Copies only what this array holds and what the message still lacks: with 100
                // bytes needed and 40 available, it copies 40 and stays in READ_HELLO, and the
                // next call copies the remaining 60.
                int toCopy = Math.min(available, stillNeeded);
                System.arraycopy(data, p, messageBody, bytesRead, toCopy);
                p += toCopy;
                bytesRead += toCopy;
                if (bytesRead == messageLength) {
                    parseMessage(handshakeType, messageBody);
                    // Resetting to READ_TYPE lets any bytes left in the array start the next
                    // message.
                    state = State.READ_TYPE;
                }
                break;
            }
        }
    }

    /**
     * Decodes one complete body, with the four-byte header already removed, by walking an index p
     * through the fixed hello layout. Any RuntimeException is caught at the end, including index
     * errors from a truncated body and the length-mismatch checks below, so the callback for that
     * message is not called.
     */
    protected void parseMessage(byte type, byte[] msg) {
        try {
            if (type == 1) {
                int p = 0;
                TlsVersion tlsVersion = TlsVersion.of(msg[p++] & 0xFF, msg[p++] & 0xFF);
                // skip the 32 byte random
                p += 32;
                // The one-byte length prefix limits the session id to 0 to 255 bytes.
                byte[] sessionId = new byte[msg[p++] & 0xFF];
                System.arraycopy(msg, p, sessionId, 0, sessionId.length);
                p += sessionId.length;

                // The two-byte length counts bytes and each suite takes two, so a length of 0x0004
                // yields two suites.
                CipherSuite[] cipherSuites = new CipherSuite[(((msg[p++] & 0xFF) << 8) + (msg[p++] & 0xFF)) / 2];
                for (int i = 0; i < cipherSuites.length; i++) {
                    cipherSuites[i] = CipherSuite.of(msg[p++] & 0xFF, msg[p++] & 0xFF);
                }
                // Compression methods are skipped after their one-byte count is read.
                int compressionLength = msg[p++] & 0xFF;
                p += compressionLength;

                /*
                 * There may be some extensions at the end here, we're looking for:
                 *
                 *  * The server name - extension type zero.
                 *  * The application layer protocols, if the client supports them - extension type 16.
                 */
                List<SSLExtension> extensions = new ArrayList<>();
                List<String> alpnProtocols = null;
                String sniServerName = null;
                // Extensions are optional; if the compression list ends the body, none are read.
                if (p != msg.length) {
                    int extensionsLength = ((msg[p++] & 0xFF) << 8) + (msg[p++] & 0xFF);
                    int extensionsEnd;
                    // The declared extensions block must end exactly at the body end; otherwise
                    // the exception abandons this message through the catch below.
                    if ((extensionsEnd = p + extensionsLength) != msg.length) {
                        throw new IllegalStateException();
                    }
                    while (p < extensionsEnd) {
                        int extensionType = ((msg[p++] & 0xFF) << 8) + (msg[p++] & 0xFF);
                        int extensionLength = ((msg[p++] & 0xFF) << 8) + (msg[p++] & 0xFF);
                        // Every extension's raw bytes are kept in extensions, including the two
                        // decoded below.
                        byte[] extensionData = new byte[extensionLength];
                        System.arraycopy(msg, p, extensionData, 0, extensionLength);
                        extensions.add(new SSLExtension(extensionType, extensionData));
                        // Type 16 is read in place from msg: a two-byte list length, then the
                        // entries, so p moves past the list itself instead of adding
                        // extensionLength.
                        if (extensionType == 16) {
                            // application layer protocols
                            alpnProtocols = new ArrayList<>();
                            int len = ((msg[p++] & 0xFF) << 8) + (msg[p++] & 0xFF);
                            int extensionEnd = p + len;
                            while (p < extensionEnd) {
                                // Each protocol name has a one-byte length prefix and is decoded
                                // as US-ASCII.
                                int protocolNameLength = msg[p++] & 0xFF;
                                String protocol = new String(msg, p, protocolNameLength, StandardCharsets.US_ASCII);
                                p += protocolNameLength;
                                alpnProtocols.add(protocol);
                            }
                        } else if (extensionType == 0) {
                            // server name
                            if (extensionData.length > 0) {
                                // The server name is decoded from the copied bytes with its own
                                // index q: a two-byte list length, then entries of one type byte
                                // plus a two-byte length.
                                int q = 0;
                                int nameListLength = (extensionData[q++] & 0xFF) << 8;
                                nameListLength += extensionData[q++] & 0xFF;
                                int nameListEnd = q + nameListLength;
                                /*
                                 * It is possible for there to be multiple names in the SNI; the last host name is taken.
                                 */
                                while (q < nameListEnd) {
                                    byte nameType = extensionData[q++];
                                    int nameLength = ((extensionData[q++] & 0xFF) << 8) + (extensionData[q++] & 0xFF);
                                    // Only type 0 entries are taken as host names; other types are
                                    // stepped over by nameLength.
                                    if (nameType == 0) {
                                        // host name
                                        sniServerName = new String(extensionData, q, nameLength, StandardCharsets.US_ASCII);
                                    }
                                    q += nameLength;
                                }
                            }
                            // p is advanced past the whole extension here because q moved only
                            // through the copy.
                            p += extensionLength;
                        } else {
                            p += extensionLength;
                        }
                    }
                }
                // An empty session id is passed on as null.
                ClientHello clientHello = new ClientHello(tlsVersion, sessionId.length == 0 ? null : sessionId, cipherSuites, alpnProtocols, extensions, sniServerName);
                onClientHello(clientHello);
            } else if (type == 2) {
                // ServerHello shares the ClientHello prefix up to the session id, but carries one
                // cipher suite and one compression byte.
                int p = 0;
                TlsVersion tlsVersion = TlsVersion.of(msg[p++] & 0xFF, msg[p++] & 0xFF);
                // skip the 32 byte random
                p += 32;
                byte[] sessionId = new byte[msg[p++] & 0xFF];
                System.arraycopy(msg, p, sessionId, 0, sessionId.length);
                p += sessionId.length;

                CipherSuite cipherSuite = CipherSuite.of(msg[p++] & 0xFF, msg[p++] & 0xFF);
                // compression method
                p++;
                List<SSLExtension> extensions = new ArrayList<>();
                String alpnPicked = null;
                // Extensions follow the same optional, exact-length rule as in the ClientHello
                // branch.
                if (p != msg.length) {
                    int extensionsLength = ((msg[p++] & 0xFF) << 8) + (msg[p++] & 0xFF);
                    int extensionsEnd;
                    if ((extensionsEnd = p + extensionsLength) != msg.length) {
                        throw new IllegalStateException();
                    }
                    while (p < extensionsEnd) {
                        int extensionType = ((msg[p++] & 0xFF) << 8) + (msg[p++] & 0xFF);
                        int extensionLength = ((msg[p++] & 0xFF) << 8) + (msg[p++] & 0xFF);
                        byte[] extensionData = new byte[extensionLength];
                        System.arraycopy(msg, p, extensionData, 0, extensionLength);
                        extensions.add(new SSLExtension(extensionType, extensionData));
                        if (extensionType == 16) {
                            // application layer protocols
                            int len = ((msg[p++] & 0xFF) << 8) + (msg[p++] & 0xFF);
                            int alpnEnd = p + len;
                            List<String> protocols = new ArrayList<>();
                            while (p < alpnEnd) {
                                int protocolNameLength = msg[p++] & 0xFF;
                                String protocol = new String(msg, p, protocolNameLength, StandardCharsets.US_ASCII);
                                p += protocolNameLength;
                                protocols.add(protocol);
                            }
                            // A protocol counts as picked only when the server's list holds
                            // exactly one entry; zero or several leave alpnPicked null.
                            if (protocols.size() == 1) {
                                alpnPicked = protocols.get(0);
                            }
                        } else {
                            p += extensionLength;
                        }
                    }
                }
                ServerHello serverHello = new ServerHello(tlsVersion, sessionId.length == 0 ? null : sessionId, alpnPicked, cipherSuite.getName(), extensions);
                onServerHello(serverHello);
            } else if (type == 11) {
                // SSLSnooper.parseCertificates reads the three-byte-prefixed list of DER
                // certificates from the body.
                List<Certificate> certificates = SSLSnooper.parseCertificates(msg);
                onCertificates(certificates);
            }
        } catch (RuntimeException rx) {
            // The exception does not leave parseMessage, so onRecordData still resets its state
            // and continues with the next message.
            log.debug("Failed to parse handshake message type {}: {}", type, rx.getMessage());
        }
    }

    /**
     * Receives whatever certificates decoded before any error, so the list may be partial or
     * empty.
     */
    protected void onCertificates(List<Certificate> certificates) {
        // extension point
    }

    protected void onServerHello(ServerHello serverHello) {
        // extension point
    }

    protected void onClientHello(ClientHello clientHello) {
        // extension point
    }

    /**
     * Adds each record length to the running total and reports the cumulative figure, so lengths
     * 100 then 50 produce onTotalBytes(100) and then onTotalBytes(150).
     */
    @Override
    public final void onHandshakeLength(long totalBytes) {
        this.totalBytes += totalBytes;
        onTotalBytes(this.totalBytes);
    }

    protected void onTotalBytes(long totalBytes) {
        // extension point
    }

    @Override
    public void onChangeCipherSpec() {
        // timeRecorded limits reporting to the first change-cipher-spec notification; later ones
        // are ignored.
        if (!timeRecorded) {
            long elapsed = System.currentTimeMillis() - startTime;
            onElapsed(elapsed);
            timeRecorded = true;
        }
    }

    protected void onElapsed(long elapsed) {
        // extension point
    }

    /**
     * These listener callbacks do nothing here and, unlike onRecordData and onHandshakeLength, are
     * not final, so subclasses may override them.
     */
    @Override
    public void onAlert(byte level, byte description) {
    }

    @Override
    public void onHelloRequest() {
    }

    @Override
    public void onCertificateRequest() {
    }

    @Override
    public void onServerHelloDone() {
    }

    @Override
    public void onFinished() {
    }
}
