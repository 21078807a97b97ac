/*
 * Splits a byte stream into TLS records and reports each one to a HandshakeListener. processByte
 * reads the five-byte record header one byte at a time. The body is then taken in the SKIP_RECORD
 * state by feed, in bulk, or by acceptByte, one byte at a time; both share the same state, so they
 * can be mixed. When a record ends, dispatchRecord sends the body of an unencrypted handshake
 * record to listener.onBytes and maps the other record types to their callbacks. A header that
 * fails isValidHeader switches the parser for good to NO_OP, where every later byte is only
 * counted.
 */
package com.xk72.proxy.ssl;

import java.io.ByteArrayOutputStream;

import lombok.Getter;

/**
 * Wrap this parser around a HandshakeParser to bung bytes into until
 * the Handshake is reached or something else occurs.
 */
public final class SSLRecordParser {

    /**
     * Record content-type values from the record header. isValidHeader also accepts type 0.
     */
    private static final int RECORD_TYPE_CHANGE_CIPHER_SPEC = 20;
    private static final int RECORD_TYPE_ALERT = 21;
    private static final int RECORD_TYPE_HANDSHAKE = 22;
    private static final int RECORD_TYPE_APPLICATION_DATA = 23;
    /**
     * Every accepted record has major version 3 and a minor version from 0 to 3.
     */
    private static final int VERSION_MAJOR = 3;
    /**
     * A longer body length marks the stream as not TLS.
     */
    private static final int MAX_RECORD_SIZE = 32768;
    /**
     * Added to the body length so that the byte counters include each record's header.
     */
    private static final int RECORD_HEADER_LEN = 5;

    private final HandshakeListener listener;
    private SSLRecordParser$State state = SSLRecordParser$State.READ_RECORD_TYPE;
    private boolean encrypted = false;
    /**
     * Set to null once ChangeCipherSpec arrives, so every write is guarded by the encrypted flag.
     */
    private ByteArrayOutputStream handshakeBuffer = new ByteArrayOutputStream();
    /**
     * Running size, headers included, of handshake, alert and ChangeCipherSpec records; it is
     * passed whole to listener.onLength each time.
     */
    private @Getter long handshakeBytes = 0;
    private long applicationBytes = 0;
    private long otherBytes = 0;
    private int recordType = -1;
    private int versionMajor = -1;
    private int versionMinor = -1;
    private int recordLength = -1;
    /**
     * Number of bytes of the current record body taken so far.
     */
    private int recordPos = -1;
    /**
     * First two bytes of an alert body, captured while it is skipped.
     */
    private byte alertLevel = -1;
    private byte alertDescription = -1;

    public SSLRecordParser(HandshakeListener listener) {
        this.listener = listener;
    }

    /**
     * Handles one byte the same way feed handles a chunk.
     */
    public final void acceptByte(int b) {
        if (state == SSLRecordParser$State.NO_OP) {
            applicationBytes += 1;
            return;
        } else if (state == SSLRecordParser$State.SKIP_RECORD) {
            if (recordType == RECORD_TYPE_HANDSHAKE) {
                if (!encrypted) {
                    handshakeBuffer.write(b);
                }
            } else if (recordType == RECORD_TYPE_ALERT) {
                // recordPos says which alert byte this is, so the capture works even when bytes
                // arrive one at a time.
                if (recordPos == 0) {
                    alertLevel = (byte)b;
                } else if (recordPos == 1) {
                    alertDescription = (byte)b;
                }
            }
            recordPos++;
            // The record is dispatched only once its last body byte has arrived.
            if (recordPos == recordLength) {
                dispatchRecord();
                state = SSLRecordParser$State.READ_RECORD_TYPE;
            }
        } else {
            processByte((byte)b);
        }
    }

    /**
     * Takes chunk[offset, offset + toRead). Header bytes go through processByte one at a time;
     * body bytes are taken in bulk.
     */
    public final void feed(byte[] chunk, int offset, int toRead) {
        int pointer = offset;
        while (pointer < offset + toRead) {
            if (state == SSLRecordParser$State.NO_OP) {
                // In NO_OP the rest of the chunk is counted in one step and nothing more is
                // parsed.
                applicationBytes += offset + toRead - pointer;
                return;
            } else if (state == SSLRecordParser$State.SKIP_RECORD) {
                // Bounded by the rest of the chunk and the rest of the body, so the next record's
                // header is left in the chunk. Example: recordLength 100, recordPos 40, 200 bytes
                // left gives skip 60.
                int skip = Math.min((offset + toRead) - pointer, recordLength - recordPos);
                if (recordType == RECORD_TYPE_HANDSHAKE) {
                    if (!encrypted) {
                        this.handshakeBuffer.write(chunk, pointer, skip);
                    }
                } else if (recordType == RECORD_TYPE_ALERT) {
                    // The two alert bytes may fall in different chunks. Each captured byte moves
                    // pointer and recordPos on by one and takes one off skip, so the totals below
                    // stay right.
                    if (skip > 0 && recordPos == 0) {
                        alertLevel = chunk[pointer++];
                        recordPos++;
                        skip--;
                    }
                    if (skip > 0 && recordPos == 1) {
                        alertDescription = chunk[pointer++];
                        recordPos++;
                        skip--;
                    }
                }
                pointer += skip;
                recordPos += skip;
                if (recordPos == recordLength) {
                    dispatchRecord();
                    state = SSLRecordParser$State.READ_RECORD_TYPE;
                }
            } else {
                processByte(chunk[pointer++]);
            }
        }
    }

    /**
     * Reads the five header bytes. Callers handle NO_OP and SKIP_RECORD first, so those cases only
     * throw.
     */
    private void processByte(byte b) {
        switch (state) {
            case NO_OP:
                throw new IllegalStateException();
            case READ_RECORD_TYPE:
                recordType = b & 0xFF;
                state = SSLRecordParser$State.READ_RECORD_VERISON_MAJOR;
                break;
            case READ_RECORD_VERISON_MAJOR:
                versionMajor = b & 0xFF;
                state = SSLRecordParser$State.READ_RECORD_VERISON_MINOR;
                break;
            case READ_RECORD_VERISON_MINOR:
                versionMinor = b & 0xFF;
                state = SSLRecordParser$State.READ_RECORD_LENGTH_HI;
                break;
            case READ_RECORD_LENGTH_HI:
                // Example: length bytes 0x01 0x00 give 256.
                recordLength = (b & 0xFF) << 8;
                state = SSLRecordParser$State.READ_RECORD_LENGTH_LOW;
                break;
            case READ_RECORD_LENGTH_LOW:
                recordLength |= (b & 0xFF);
                // The header is checked only after all five bytes are in.
                if (isValidHeader()) {
                    // No body byte will ever arrive to end an empty record, so it has to be
                    // dispatched here.
                    if (recordLength == 0) {
                        // the record type may be unknown, but it's valid to have an empty body
                        dispatchRecord();
                        state = SSLRecordParser$State.READ_RECORD_TYPE;
                    } else {
                        // read the record body
                        recordPos = 0;
                        state = SSLRecordParser$State.SKIP_RECORD;
                    }
                } else {
                    // The five header bytes are counted as application bytes; after this the
                    // parser only counts.
                    applicationBytes += 5;
                    state = SSLRecordParser$State.NO_OP;
                    listener.onComplete();
                }
                break;
            case SKIP_RECORD:
                throw new IllegalStateException();
        }
    }

    /**
     * Accepts types 0 and 20 to 23, major 3, minor 0 to 3, and a length up to 32768. Example: a
     * stream that starts with plain "GET " has type byte 0x47 = 71, so it is rejected.
     */
    private boolean isValidHeader() {
        if ((recordType == RECORD_TYPE_APPLICATION_DATA
                || recordType == RECORD_TYPE_HANDSHAKE
                || recordType == RECORD_TYPE_ALERT
                || recordType == RECORD_TYPE_CHANGE_CIPHER_SPEC
                || recordType == 0)
                && versionMajor == VERSION_MAJOR
                && versionMinor >= 0 && versionMinor <= 3
                && recordLength >= 0 && recordLength <= MAX_RECORD_SIZE) {
            return true;
        } else {
            return false;
        }
    }

    private void dispatchRecord() {
        // Example: a 512-byte body counts as 517 bytes.
        int recordSize = recordLength + RECORD_HEADER_LEN;
        switch (recordType) {
            // Reports the total so far and calls onStart, which the handshake parser uses to
            // report elapsed time.
            case RECORD_TYPE_CHANGE_CIPHER_SPEC:
                // everything after this record is encrypted
                encrypted = true;
                // the contents of the handshake buffer are now useless
                handshakeBuffer = null;
                this.handshakeBytes += recordSize;
                listener.onLength(handshakeBytes);
                listener.onStart();
                break;
            // Once encrypted, the alert bytes cannot be read, so the listener only hears
            // onEncrypted.
            case RECORD_TYPE_ALERT:
                this.handshakeBytes += recordSize;
                listener.onLength(handshakeBytes);
                if (encrypted) {
                    listener.onEncrypted();
                } else {
                    listener.onAlert(alertLevel, alertDescription);
                }
                break;
            // The whole record body goes to onBytes; handshake messages that span records are put
            // back together by the listener. The reset clears the buffer for the next record.
            case RECORD_TYPE_HANDSHAKE:
                this.handshakeBytes += recordSize;
                listener.onLength(handshakeBytes);
                if (encrypted) {
                    listener.onEncrypted();
                } else {
                    listener.onBytes(handshakeBuffer.toByteArray());
                    handshakeBuffer.reset();
                }
                break;
            case RECORD_TYPE_APPLICATION_DATA:
                applicationBytes += recordSize;
                listener.onFailure();
                break;
            // isValidHeader lets through only types 0 and 20 to 23, so only type 0 reaches here.
            default:
                // any other record type
                otherBytes += recordSize;
                listener.onClose();
                break;
        }
    }
}
