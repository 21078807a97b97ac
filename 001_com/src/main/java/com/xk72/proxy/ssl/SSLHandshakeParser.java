/*
 * Reassembles TLS handshake messages from the byte chunks passed to onBytes. A state machine reads
 * the one-byte type and the three-byte length, then gathers the body across as many calls as
 * needed, so one message can span chunks and one chunk can hold several messages. Each finished
 * body goes to parseMessage. parseMessage decodes ClientHello (type 1), ServerHello (type 2) and
 * Certificate (type 11) messages and hands the results to overridable hooks that do nothing by
 * default. onLength keeps a running byte total, and onStart reports the time elapsed since
 * construction once.
 */
package com.xk72.proxy.ssl;

import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Parses the beginning of a handshake ClientHello or ServerHello SSL message stream
 */
public abstract class SSLHandshakeParser implements HandshakeListener {

    /**
     * Which part of the four-byte handshake header is expected next, or READ_HELLO while body
     * bytes are gathered. It lives across onBytes calls, so a header split between chunks picks up
     * where it stopped.
     */
    private SSLHandshakeParser$State state = SSLHandshakeParser$State.READ_TYPE;
    private byte handshakeType = -1;
    /**
     * 24-bit big-endian body length, built up over the three READ_LENGTH states.
     */
    private int bodyLength = -1;
    /**
     * Body of the current message. It is grown by growBody and is full once bodyOffset reaches
     * bodyLength.
     */
    private byte[] handshakeBody;
    private int bodyOffset = -1;
    /**
     * Taken at construction; onStart measures elapsed time from here.
     */
    private final long startTime = System.currentTimeMillis();
    /**
     * Makes sure onElapsed fires on the first onStart only.
     */
    private boolean reportedElapsed = false;
    private long totalBytes = 0;

    @Override
    public final void onBytes(byte[] bytes) {
        // process handshake messages
        int offset = 0;
        // Each pass either takes at least one byte or finishes a message, so the loop ends once
        // the whole chunk is used.
        while (offset < bytes.length) {
            switch (state) {
                case READ_TYPE:
                    handshakeType = bytes[offset++];
                    state = SSLHandshakeParser$State.READ_LENGTH_HI;
                    break;
                case READ_LENGTH_HI:
                    // Example: length bytes 0x00 0x01 0x2C give (0 << 16) | (1 << 8) | 44 = 300.
                    bodyLength = (bytes[offset++] & 0xFF) << 16;
                    state = SSLHandshakeParser$State.READ_LENGTH_MID;
                    break;
                case READ_LENGTH_MID:
                    bodyLength |= (bytes[offset++] & 0xFF) << 8;
                    state = SSLHandshakeParser$State.READ_LENGTH_LOW;
                    break;
                case READ_LENGTH_LOW:
                    bodyLength |= bytes[offset++] & 0xFF;
                    state = SSLHandshakeParser$State.READ_HELLO;
                    // Each message starts with an empty body. Without this reset, bytes of the
                    // previous message would be reused.
                    handshakeBody = new byte[0];
                    bodyOffset = 0;
                    // fall through to read the body
                case READ_HELLO:
                    // Bounded by what is left in the chunk and what the body still lacks, so the
                    // next message's header is never copied in. Example: a 300-byte body with 100
                    // bytes left in the chunk reads 100; a following 250-byte chunk reads 200 and
                    // leaves 50 for the next header.
                    int toRead = Math.min(bytes.length - offset, bodyLength - bodyOffset);
                    handshakeBody = growBody(bodyOffset + toRead);
                    System.arraycopy(bytes, offset, handshakeBody, bodyOffset, toRead);
                    offset += toRead;
                    bodyOffset += toRead;
                    // Once the body is full it is parsed, and the state goes back to READ_TYPE so
                    // a later message in the same chunk is read at once.
                    if (bodyOffset == bodyLength) {
                        parseMessage(handshakeType, handshakeBody);
                        state = SSLHandshakeParser$State.READ_TYPE;
                    }
                    break;
            }
        }
    }

    /**
     * Returns an array of at least needed bytes, doubling as it grows but never beyond bodyLength,
     * so a finished body is exactly bodyLength long; parseMessage relies on handshakeBody.length
     * as the end of the message. Example with bodyLength 300: needed 100 from 0 gives 100, then
     * needed 300 gives min(max(300, 200), 300) = 300.
     */
    private byte[] growBody(int needed) {
        if (handshakeBody.length >= needed) {
            return handshakeBody;
        }
        int newLength = Math.min(Math.max(needed, handshakeBody.length * 2), bodyLength);
        return Arrays.copyOf(handshakeBody, newLength);
    }

    /**
     * Reads fields in order with a moving pos. A short or malformed body throws
     * ArrayIndexOutOfBoundsException or IllegalStateException out through onBytes. Types other
     * than 1, 2 and 11 are ignored.
     */
    protected void parseMessage(byte handshakeType, byte[] handshakeBody) {
        // ClientHello layout: 2-byte version, 32-byte random, session id with a 1-byte length,
        // cipher suites with a 2-byte byte count, compression methods with a 1-byte count, then an
        // optional extensions block.
        if (handshakeType == 1) {
            // parse client hello message
            int pos = 0;

            // parse version
            ProtocolVersion version = ProtocolVersion.of(handshakeBody[pos++] & 0xFF, handshakeBody[pos++] & 0xFF);

            // skip random
            pos += 32;

            // copy session id
            int sessionIdLen = handshakeBody[pos++] & 0xFF;
            // A zero-length session id gives an empty array, which is reported as null when the
            // ClientHello is built.
            byte[] sessionId = new byte[sessionIdLen];
            System.arraycopy(handshakeBody, pos, sessionId, 0, sessionIdLen);
            pos += sessionIdLen;

            // parse cipher suites
            int numCipherSuiteBytes = ((handshakeBody[pos++] & 0xFF) << 8) + (handshakeBody[pos++] & 0xFF);
            // Each suite is two bytes. Example: a count of 0x0004 gives 2 suites.
            int numCipherSuites = numCipherSuiteBytes / 2;
            CipherSuite[] cipherSuites = new CipherSuite[numCipherSuites];
            for (int i = 0; i < cipherSuites.length; i++) {
                cipherSuites[i] = CipherSuite.of(
                        handshakeBody[pos++] & 0xFF,
                        handshakeBody[pos++] & 0xFF);
            }

            // skip compression methods
            int numCompressionMethods = handshakeBody[pos++] & 0xFF;
            pos += numCompressionMethods;

            // If the body ends straight after the compression methods, there is no extensions
            // block: alpnProtocols and sni stay null and extensions stays empty.
            int endOfMessage = pos;
            List<String> alpnProtocols = null;
            String sni = null;
            List<SSLExtension> extensions = new ArrayList<SSLExtension>();
            if (endOfMessage != handshakeBody.length) {

                // parse extensions
                int numExtensionBytes = ((handshakeBody[pos++] & 0xFF) << 8) + (handshakeBody[pos++] & 0xFF);
                int endOfExtensions = pos + numExtensionBytes;
                // The extensions block has to end exactly at the end of the body.
                if (endOfExtensions != handshakeBody.length) {
                    throw new IllegalStateException();
                }

                while (pos < endOfExtensions) {
                    int extensionType = ((handshakeBody[pos++] & 0xFF) << 8) + (handshakeBody[pos++] & 0xFF);
                    int extensionDataLength = ((handshakeBody[pos++] & 0xFF) << 8) + (handshakeBody[pos++] & 0xFF);
                    int endOfExtensionData = pos + extensionDataLength;
                    // Each extension's data has to fit inside the extensions block.
                    if (endOfExtensionData > endOfExtensions) {
                        throw new IllegalStateException();
                    }
                    // Every extension's raw data is kept in the list, including the ALPN and
                    // server name ones that are also decoded below.
                    byte[] extensionData = new byte[extensionDataLength];
                    System.arraycopy(handshakeBody, pos, extensionData, 0, extensionData.length);
                    extensions.add(new SSLExtension(extensionType, extensionData));

                    // ALPN data is a 2-byte list length followed by names, each with a 1-byte
                    // length. Here pos moves through the list itself. Example: 00 0C 02 "h2" 08
                    // "http/1.1" gives [h2, http/1.1].
                    if (extensionType == 16) {
                        // ALPN extension

                        alpnProtocols = new ArrayList<String>();

                        // parse list of accepted ALPN protocols
                        int alpnDataLength = ((handshakeBody[pos++] & 0xFF) << 8) + (handshakeBody[pos++] & 0xFF);
                        int alpnEndOfData = pos + alpnDataLength;
                        if (alpnEndOfData > endOfExtensionData) {
                            throw new IllegalStateException();
                        }
                        while (pos < alpnEndOfData) {
                            // parse the next protocol name
                            int protocolNameLength = handshakeBody[pos++] & 0xFF;
                            if (pos + protocolNameLength > alpnEndOfData) {
                                throw new IllegalStateException();
                            }
                            String protocolName = new String(handshakeBody, pos, protocolNameLength, StandardCharsets.US_ASCII);
                            pos += protocolNameLength;
                            alpnProtocols.add(protocolName);
                        }
                    } else if (extensionType == 0) {
                        // server name extension
                        if (extensionDataLength > 0) {
                            // The server name list is read from the copied extensionData with its
                            // own offset, so pos is moved separately by extensionDataLength below.
                            int offset = 0;
                            int serverNameListLen = ((extensionData[offset++] & 0xFF) << 8) + (extensionData[offset++] & 0xFF);
                            int endOfList = offset + serverNameListLen;
                            // Each entry has a 1-byte type and a 2-byte length. Only type 0
                            // entries are kept, and if there are several the last one wins.
                            while (offset < endOfList) {
                                byte nameType = extensionData[offset++];
                                int nameLength = ((extensionData[offset++] & 0xFF) << 8) + (extensionData[offset++] & 0xFF);
                                if (nameType == 0) {
                                    sni = new String(extensionData, offset, nameLength, StandardCharsets.US_ASCII);
                                }
                                offset += nameLength;
                            }
                        }
                        pos += extensionDataLength;
                    } else {
                        pos += extensionDataLength;
                    }
                }                
            }
            // An empty session id becomes null; alpnProtocols and sni are null when their
            // extensions are missing.
            ClientHello clientHello = new ClientHello(version, sessionId.length == 0 ? null : sessionId, cipherSuites, 
                    alpnProtocols, extensions, sni);
            onClientHello(clientHello);
        } else if (handshakeType == 2) {
            // parse hello server message
            int pos = 0;

            // parse version
            ProtocolVersion version = ProtocolVersion.of(handshakeBody[pos++] & 0xFF, handshakeBody[pos++] & 0xFF);

            // skip random
            pos += 32;

            // copy session id
            int sessionIdLen = handshakeBody[pos++] & 0xFF;
            byte[] sessionId = new byte[sessionIdLen];
            System.arraycopy(handshakeBody, pos, sessionId, 0, sessionIdLen);
            pos += sessionIdLen;

            // parse cipher suite
            CipherSuite cipherSuite = CipherSuite.of(handshakeBody[pos++] & 0xFF, handshakeBody[pos++] & 0xFF);

            // skip compression method
            pos++;

            // As with the ClientHello, the extensions block is optional and must end exactly at
            // the end of the body.
            int endOfMessage = pos;
            String negotiatedProtocol = null;
            List<SSLExtension> extensions = new ArrayList<SSLExtension>();
            if (endOfMessage != handshakeBody.length) {

                // parse extensions
                int numExtensionBytes = ((handshakeBody[pos++] & 0xFF) << 8) + (handshakeBody[pos++] & 0xFF);
                int endOfExtensions = pos + numExtensionBytes;
                if (endOfExtensions != handshakeBody.length) {
                    throw new IllegalStateException();
                }

                while (pos < endOfExtensions) {
                    int extensionType = ((handshakeBody[pos++] & 0xFF) << 8) + (handshakeBody[pos++] & 0xFF);
                    int extensionDataLength = ((handshakeBody[pos++] & 0xFF) << 8) + (handshakeBody[pos++] & 0xFF);
                    int endOfExtensionData = pos + extensionDataLength;
                    if (endOfExtensionData > endOfExtensions) {
                        throw new IllegalStateException();
                    }
                    byte[] extensionData = new byte[extensionDataLength];
                    System.arraycopy(handshakeBody, pos, extensionData, 0, extensionData.length);
                    extensions.add(new SSLExtension(extensionType, extensionData));

                    // Same list format as the ClientHello ALPN extension. A protocol counts as
                    // negotiated only if exactly one name is present; otherwise negotiatedProtocol
                    // stays null.
                    if (extensionType == 16) {
                        // parse selected ALPN protocol name
                        int alpnDataLength = ((handshakeBody[pos++] & 0xFF) << 8) + (handshakeBody[pos++] & 0xFF);
                        int alpnEndOfData = pos + alpnDataLength;
                        if (alpnEndOfData > endOfExtensionData) {
                            throw new IllegalStateException();
                        }
                        List<String> alpnProtocols = new ArrayList<String>();
                        while (pos < alpnEndOfData) {
                            // parse the next protocol name
                            int protocolNameLength = handshakeBody[pos++] & 0xFF;
                            if (pos + protocolNameLength > alpnEndOfData) {
                                throw new IllegalStateException();
                            }
                            String protocolName = new String(handshakeBody, pos, protocolNameLength, StandardCharsets.US_ASCII);
                            pos += protocolNameLength;
                            alpnProtocols.add(protocolName);
                        }
                        if (alpnProtocols.size() == 1) {
                            negotiatedProtocol = alpnProtocols.get(0);
                        }
                    } else {
                        pos += extensionDataLength;
                    }
                }
            }

            // The chosen suite is passed by name, not as the CipherSuite object.
            ServerHello serverHello = new ServerHello(version, sessionId.length == 0 ? null : sessionId,
                    negotiatedProtocol, cipherSuite.getName(), extensions);
            onServerHello(serverHello);
        } else if (handshakeType == 11) {
            // parse certificate message
            List<Certificate> certificates = SSLSnooper.parseCertificates(handshakeBody);
            // SSLSnooper.parseCertificates returns whatever certificates it decoded before any
            // error, possibly none.
            onCertificates(certificates);
        }
    }

    /**
     * Hooks for subclasses; the defaults ignore the decoded messages.
     */
    protected void onCertificates(List<Certificate> certificates) {
    }

    protected void onServerHello(ServerHello sskey) {
    }

    protected void onClientHello(ClientHello hello) {
    }

    @Override
    public final void onLength(long totalBytes) {
        // Adds each value passed in to the running total and reports the new total.
        this.totalBytes += totalBytes;
        onTotalBytes(this.totalBytes);
    }

    protected void onTotalBytes(long totalBytes) {
    }

    @Override
    public void onStart() {
        // Only the first onStart reports; later calls change nothing.
        if (!reportedElapsed) {
            onElapsed(System.currentTimeMillis() - startTime);
            reportedElapsed = true;
        }
    }

    protected void onElapsed(long elapsed) {
    }

    /**
     * Other listener events are ignored unless a subclass overrides them.
     */
    @Override
    public void onAlert(byte level, byte description) {
    }

    @Override
    public void onFailure() {
    }

    @Override
    public void onClose() {
    }

    @Override
    public void onEncrypted() {
    }

    @Override
    public void onComplete() {
    }
}
