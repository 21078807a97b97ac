/*
 * Splits a byte stream into TLS records by reading each five-byte header (type, major and minor
 * version, two-byte length) and then counting off the body, and reports each finished record to a
 * SslHandshakeListener. Handshake bodies are collected and passed on whole through onRecordData
 * until a change-cipher-spec record marks the stream as encrypted. For alert records, the first
 * two body bytes are kept as the level and description. feed and feedByte drive the same state. A
 * header that fails validation switches the parser to only counting bytes, and it stays that way.
 */
package com.xk72.proxy.ssl;

import java.io.ByteArrayOutputStream;

import lombok.Getter;

final public class SSLRecordParser {

    private final SslHandshakeListener handler;
    /**
     * One of the five header states, SKIP_RECORD while in a body, or NO_OP once a header was
     * rejected.
     */
    private State state = State.READ_RECORD_TYPE;
    /**
     * Set by a change-cipher-spec record. Afterwards, handshake bodies are not buffered, and
     * handshake and alert records are reported through onServerHelloDone.
     */
    private boolean encrypted = false;
    private ByteArrayOutputStream handshakeBuffer = new ByteArrayOutputStream();
    /**
     * Total size, headers included, of handshake, alert and change-cipher-spec records, readable
     * through the generated getter.
     */
    @Getter
    private long recordBytes = 0;
    /**
     * Bytes of application-data records, plus everything after a rejected header.
     */
    private long appDataBytes = 0;
    private long otherBytes = 0;
    private int recordType = -1;
    private int versionMajor = -1;
    private int versionMinor = -1;
    private int recordLength = -1;
    /**
     * Body bytes consumed from the current record; reaching recordLength completes it.
     */
    private int skipped = -1;
    private byte alertLevel = -1;
    private byte alertDescription = -1;

    public SSLRecordParser(SslHandshakeListener handler) {
        this.handler = handler;
    }

    public final void feedByte(final int b) {
        // After a rejected header, every further byte is only counted.
        if (state == State.NO_OP) {
            appDataBytes++;
        } else if (state == State.SKIP_RECORD) {
            // Before the increment, skipped tells which alert byte this is: 0 is the level and 1
            // is the description.
            if (recordType == 0x16) {
                if (!encrypted) {
                    handshakeBuffer.write(b);
                }
            } else if (recordType == 0x15) {
                if (skipped == 0) {
                    alertLevel = (byte) b;
                } else if (skipped == 1) {
                    alertDescription = (byte) b;
                }
            }
            skipped++;
            // After exactly recordLength body bytes, the record is dispatched and the next header
            // is read.
            if (skipped == recordLength) {
                dispatchRecord();
                state = State.READ_RECORD_TYPE;
            }
        } else {
            parseHeaderByte((byte) b);
        }
    }

    /**
     * Header bytes still go one at a time, but a body is consumed in one step of up to the bytes
     * left in the record or the buffer.
     */
    public final void feed(final byte[] buf, final int offs, final int len) {
        int i = offs;
        while (i < offs + len) {
            if (state == State.NO_OP) {
                // In NO_OP the rest of the buffer is counted and the method returns early.
                int rem = offs + len - i;
                appDataBytes += rem;
                return;
            } else if (state == State.SKIP_RECORD) {
                // canSkip is at least 1, since input remains and SKIP_RECORD is entered only with
                // a nonzero length; with 300 body bytes left and 100 in the buffer, 100 are taken
                // and the record stays open.
                int canSkip = Math.min(offs + len - i, recordLength - skipped);
                if (recordType == 0x16) {
                    // Handshake Protocol
                    if (!encrypted) {
                        handshakeBuffer.write(buf, i, canSkip);
                    }
                } else if (recordType == 0x15) {
                    // Alert Protocol
                    if (canSkip > 0 && skipped == 0) {
                        // The two alert bytes are taken singly, each advancing i and skipped and
                        // shrinking canSkip, so they are captured even when split across calls.
                        alertLevel = buf[i++];
                        skipped++;
                        canSkip--;
                    }
                    if (canSkip > 0 && skipped == 1) {
                        alertDescription = buf[i++];
                        skipped++;
                        canSkip--;
                    }
                }
                i += canSkip;
                skipped += canSkip;
                if (skipped == recordLength) {
                    dispatchRecord();
                    state = State.READ_RECORD_TYPE;
                }
            } else {
                byte b = buf[i++];
                parseHeaderByte(b);
            }
        }
    }

    /**
     * Each header byte advances one state; the length is big-endian, so 0x01 0x00 gives 256.
     */
    private void parseHeaderByte(final byte b) {
        switch (state) {
        case READ_RECORD_TYPE:
            recordType = b & 0xFF;
            state = State.READ_RECORD_VERISON_MAJOR;
            break;
        case READ_RECORD_VERISON_MAJOR:
            versionMajor = b & 0xFF;
            state = State.READ_RECORD_VERISON_MINOR;
            break;
        case READ_RECORD_VERISON_MINOR:
            versionMinor = b & 0xFF;
            state = State.READ_RECORD_LENGTH_HI;
            break;
        case READ_RECORD_LENGTH_HI:
            recordLength = (b & 0xFF) << 8;
            state = State.READ_RECORD_LENGTH_LOW;
            break;
        case READ_RECORD_LENGTH_LOW:
            recordLength |= b & 0xFF;
            // A zero-length record has no body, so it is dispatched straight from the header.
            if (isValidHeader()) {
                if (recordLength == 0) {
                    dispatchRecord();
                    state = State.READ_RECORD_TYPE;
                } else {
                    skipped = 0;
                    state = State.SKIP_RECORD;
                }
            } else {
                // The rejected header's five bytes count as application data, and onFinished is
                // signalled once; no code path leaves NO_OP.
                appDataBytes += 5;
                state = State.NO_OP;
                handler.onFinished();
            }
            break;
        // Body and no-op bytes are handled by the callers and do not reach here.
        case SKIP_RECORD:
            throw new IllegalStateException();
        case NO_OP:
            throw new IllegalStateException();
        }
    }

    private boolean isValidHeader() {
        // For example, the header 16 03 01 00 05 passes as a handshake record with a 5-byte body.
        if (recordType != 0x17 && recordType != 0x16 && recordType != 0x15 && recordType != 0x14 && recordType != 0x00) {
            return false;
        }
        if (versionMajor != 0x03) {
            return false;
        }
        if (versionMinor < 0 || versionMinor > 4) {
            return false;
        }
        if (recordLength < 0 || recordLength > 32768) {
            return false;
        }
        return true;
    }

    private void dispatchRecord() {
        // Reported sizes include the five header bytes, so a 5-byte body is reported as 10.
        int len = 5 + recordLength;
        switch (recordType) {
        case 0x17:
            // Application Data
            appDataBytes += len;
            handler.onHelloRequest();
            break;
        case 0x16:
            // Handshake Protocol
            recordBytes += len;
            handler.onHandshakeLength(len);
            if (encrypted) {
                handler.onServerHelloDone();
            } else {
                // This one record's buffered body goes to onRecordData, and the buffer is cleared
                // for the next record.
                handler.onRecordData(handshakeBuffer.toByteArray());
                handshakeBuffer.reset();
            }
            break;
        case 0x15:
            // Alert Protocol
            recordBytes += len;
            handler.onHandshakeLength(len);
            if (encrypted) {
                handler.onServerHelloDone();
            } else {
                handler.onAlert(alertLevel, alertDescription);
            }
            break;
        case 0x14:
            // Change Cipher Spec Protocol
            encrypted = true;
            // The buffer can be dropped because the encrypted flag keeps it from being written
            // again.
            handshakeBuffer = null;
            recordBytes += len;
            handler.onHandshakeLength(len);
            handler.onChangeCipherSpec();
            break;
        default:
            // Only type 0x00 reaches here, since the header check rejects other unlisted types.
            otherBytes += len;
            handler.onCertificateRequest();
            break;
        }
    }
}
