/*
 * Splits a TLS byte stream into records by reading each 5-byte header (type, version, 16-bit
 * length) and then stepping over the body, notifying an SSLRecordListener when each record ends.
 * Plaintext handshake bodies are collected so they reach onRecordData whole, and alert bodies
 * yield their level and description bytes. After a ChangeCipherSpec record, later handshake and
 * alert records are reported only as encrypted. A header that fails validation switches the parser
 * for good into a pass-through state where bytes are only counted. Both feed methods share this
 * state, so byte and array input can be mixed.
 */
package com.xk72.proxy.ssl;

import java.io.ByteArrayOutputStream;

import lombok.Getter;

public final class SSLRecordParser {
    private final SSLRecordListener listener;
    private State state = State.READ_RECORD_TYPE;

    /**
     * Set by the first ChangeCipherSpec record and never cleared; from then on record bodies are
     * not buffered.
     */
    private boolean encrypted = false;
    /**
     * Holds the plaintext body of the current handshake record; it is reset after each record and
     * set to null once encrypted, which is why every write checks encrypted first.
     */
    private ByteArrayOutputStream handshakeBuffer = new ByteArrayOutputStream();
    @Getter
    private long recordBytes = 0;

    private long appDataBytes = 0;
    private long unknownBytes = 0;

    private int recordType = -1;
    private int versionMajor = -1;
    private int versionMinor = -1;
    private int recordLength = -1;
    /**
     * Body bytes of the current record consumed so far; also selects which alert byte is being
     * read.
     */
    private int bodyPos = -1;

    private byte alertLevel = -1;
    private byte alertDescription = -1;

    public SSLRecordParser(final SSLRecordListener listener) {
        this.listener = listener;
    }

    /**
     * Single-byte variant; only the low byte of value is used, and calls must follow stream order.
     */
    public final void feed(final int value) {
        if (state == State.NO_OP) {
            appDataBytes++;
            return;
        }

        if (state == State.SKIP_RECORD) {
            if (recordType == 0x16) {
                if (!encrypted) handshakeBuffer.write(value);
            } else if (recordType == 0x15) {
                if (bodyPos == 0) alertLevel = (byte) value;
                else if (bodyPos == 1) alertDescription = (byte) value;
            }

            // Incrementing before the comparison means that after the last body byte bodyPos
            // equals recordLength and the record is finished.
            if (++bodyPos == recordLength) {
                finishRecord();
                state = State.READ_RECORD_TYPE;
            }

            return;
        }

        feedHeader((byte) value);
    }

    /**
     * Header bytes go one at a time through feedHeader, while a body is consumed in one run up to
     * the record end or the slice end, whichever comes first.
     */
    public final void feed(final byte[] buffer, int off, final int len) {
        final int end = off + len;
        while (off < end) {
            if (state == State.NO_OP) {
                // In pass-through state the rest of the slice is counted and nothing more is
                // parsed.
                appDataBytes += (end - off);
                return;
            }

            if (state == State.SKIP_RECORD) {
                // tail is capped at the current record, so bytes of the following record in the
                // same slice are left for the next loop pass.
                int tail = Math.min(end - off, recordLength - bodyPos);
                if (recordType == 0x16) {
                    if (!encrypted) handshakeBuffer.write(buffer, off, tail);
                } else if (recordType == 0x15) {
                    // Alert level and description are the first two body bytes; they are taken one
                    // at a time because they may arrive in different slices, and tail shrinks so
                    // they are not counted twice.
                    if (tail > 0 && bodyPos == 0) {
                        alertLevel = buffer[off++];
                        bodyPos++;
                        tail--;
                    }

                    if (tail > 0 && bodyPos == 1) {
                        alertDescription = buffer[off++];
                        bodyPos++;
                        tail--;
                    }
                }

                off += tail;
                bodyPos += tail;

                if (bodyPos == recordLength) {
                    finishRecord();
                    state = State.READ_RECORD_TYPE;
                }

                continue;
            }

            feedHeader(buffer[off++]);
        }
    }

    /**
     * Consumes one header byte per call and moves to the next header state; the body states never
     * get here because both feed methods handle them first.
     */
    private void feedHeader(byte value) {
        switch (state) {
            case READ_RECORD_TYPE:
                recordType = value & 0xFF;
                state = State.READ_RECORD_VERISON_MAJOR;
                break;

            case READ_RECORD_VERISON_MAJOR:
                versionMajor = value & 0xFF;
                state = State.READ_RECORD_VERISON_MINOR;
                break;

            case READ_RECORD_VERISON_MINOR:
                versionMinor = value & 0xFF;
                state = State.READ_RECORD_LENGTH_HI;
                break;

            case READ_RECORD_LENGTH_HI:
                // Big-endian 16-bit length: bytes 01 00 give 256.
                recordLength = (value & 0xFF) << 8;
                state = State.READ_RECORD_LENGTH_LOW;
                break;

            case READ_RECORD_LENGTH_LOW:
                recordLength |= (value & 0xFF);

                // A header that does not look like TLS stops parsing permanently: the 5 header
                // bytes are counted as pass-through and all later input goes to NO_OP.
                if (!isValidHeader()) {
                    appDataBytes += 5;
                    state = State.NO_OP;
                    listener.onChangeCipherSpec();
                    break;
                }

                // A zero-length record must be finished here: the single-byte feed compares after
                // incrementing bodyPos, so it would never see 0 and would swallow the next
                // record's bytes.
                if (recordLength == 0) {
                    finishRecord();
                    state = State.READ_RECORD_TYPE;
                    break;
                }

                bodyPos = 0;
                state = State.SKIP_RECORD;
                break;

            case SKIP_RECORD:
                throw new IllegalStateException();

            case NO_OP:
                throw new IllegalStateException();
        }
    }

    /**
     * Accepts record types 0x14 to 0x17 and 0x00, major version 3 with minor 0 to 4, and lengths
     * up to 32768; the header 16 03 03 80 01 fails only because 32769 is too long.
     */
    private boolean isValidHeader() {
        int valid_type_count = 0;
        if (recordType == 0x17) valid_type_count++;
        if (recordType == 0x16) valid_type_count++;
        if (recordType == 0x15) valid_type_count++;
        if (recordType == 0x14) valid_type_count++;
        if (recordType == 0x00) valid_type_count++;

        // A single value can match at most one comparison, so this is a membership test.
        boolean typeValid = valid_type_count == 1;

        boolean versionValid = versionMajor == 3
                && versionMinor >= 0
                && versionMinor <= 4;
        boolean lengthValid = recordLength >= 0 && recordLength <= 32768;

        return typeValid && versionValid && lengthValid;
    }

    private void finishRecord() {
        // Record size counts the 5-byte header plus the body, so a 42-byte handshake body gives
        // 47.
        int recordSize = 5 + recordLength;

        switch (recordType) {
            case 0x17:
                appDataBytes += recordSize;
                listener.onApplicationData();
                break;

            case 0x16:
                recordBytes += recordSize;
                listener.onRecordSize(recordSize);

                if (encrypted) listener.onEncryptedRecord();
                else {
                    // The buffer holds only this record's body, so the listener receives one
                    // record at a time and must itself join messages that span records.
                    listener.onRecordData(handshakeBuffer.toByteArray());
                    handshakeBuffer.reset();
                }
                break;

            case 0x15:
                recordBytes += recordSize;
                listener.onRecordSize(recordSize);

                if (encrypted) listener.onEncryptedRecord();
                else listener.onAlert(alertLevel, alertDescription);

                break;

            case 0x14:
                // The buffer is released because no later handshake body can be read in plaintext.
                encrypted = true;
                handshakeBuffer = null;

                recordBytes += recordSize;
                listener.onRecordSize(recordSize);
                listener.onHandshakeMessage();
                break;

            default:
                // non-SSL (!?)
                unknownBytes += recordSize;
                listener.onUnknownRecord();
                break;
        }
    }

    private enum State {
        READ_RECORD_TYPE, READ_RECORD_VERISON_MAJOR, READ_RECORD_VERISON_MINOR, READ_RECORD_LENGTH_HI, READ_RECORD_LENGTH_LOW, SKIP_RECORD, NO_OP
    }
}
