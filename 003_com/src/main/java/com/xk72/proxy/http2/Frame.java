/*
 * Frame holds one HTTP/2 frame as its complete wire bytes: a 9-byte header (24-bit payload length,
 * type byte, flags byte, 31-bit stream id) followed by the payload. Incoming frames are built by
 * readFrame, which fills a caller-supplied scratch array with the header and then reads the
 * payload into a new array. Outgoing frames can be built by the public constructor, which writes
 * the header in front of a copied payload slice. In every case the byte array is the source from
 * which type, flags, stream id and payload length are taken. send writes a frame's bytes through
 * the endpoint's FieldsWriter while holding that writer's lock, and the static big-endian helpers
 * read and write header and payload fields.
 */
package com.xk72.proxy.http2;

import com.xk72.stream.CountingInputStream;
import com.xk72.proxy.io.FieldsWriter;
import com.xk72.proxy.io.HttpHeaderInputStream;

import java.io.EOFException;
import java.io.IOException;
import java.net.SocketException;

import javax.net.ssl.SSLException;

import lombok.Getter;
import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public final class Frame {
    @SneakyThrows
    public static void send(Http2Endpoint endpoint, Frame frame) throws IOException {
        FieldsWriter writer = endpoint.getListener();
        // Frames are written one at a time so that their bytes don't interleave.
        synchronized (writer) {
            // The message is built only when debug logging is on; for GOAWAY it decodes the last
            // stream id at offset 9 and the error code at offset 13, the first two 4-byte payload
            // fields after the header.
            if (log.isDebugEnabled()) {
                String message = "Sending " + endpoint + " frame " + frame.type + " stream " + frame.streamId;
                if (frame.type == Type.GOAWAY) {
                    message += " lastStreamId " + readStreamId(frame.data, 9);
                    message += " error code " + ErrorCodes.toName(readInt(frame.data, 13));
                }

                if (frame.type == Type.DATA) {
                    message += " size " + frame.payloadLength();
                }

                // END_STREAM flag
                if ((frame.type == Type.DATA || frame.type == Type.HEADERS) && frame.hasFlag((byte) 1)) {
                    message += " END";
                }

                log.debug(message);
            }

            try {
                writer.write(frame.data);
                writer.flush();
            } catch (IOException e) {
                // A negative last stream id means no GOAWAY has been received, so the error is
                // rethrown; once one has arrived, write errors are only logged.
                if (endpoint.getLastStreamId() >= 0) {
                    log.debug("{} ignoring write error after receiving GOAWAY", endpoint, e);
                } else {
                    throw e;
                }
            }
        }
    }

    // 24, size of payload (excluding header)
    // 8, frame type
    // 8, flags
    // 1, reserved
    // 31, stream id
    // Payload
    private static final char[] BYTE2HEX = "0123456789ABCDEF".toCharArray();

    /**
     * Constants are declared in code order 0 through 9 so that fromCode can index values() by
     * code; UNKNOWN has to stay last.
     */
    @Getter
    public enum Type {
        // Serialized content frame.
        DATA((byte) 0x0),

        // HTTP Header block contents.
        HEADERS((byte) 0x1),

        // Sender-advised priority of stream.
        PRIORITY((byte) 0x2),

        // Stream reset.
        RST_STREAM((byte) 0x3),

        // Session SETTINGS frame.
        SETTINGS((byte) 0x4),

        // Reference to new resource.
        PUSH_PROMISE((byte) 0x5),

        // Round-trip measurement.
        PING((byte) 0x6),

        // Connection shutdown.
        GOAWAY((byte) 0x7),

        // Modifies stream flow control.
        WINDOW_UPDATE((byte) 0x8),

        // Header block continuation.
        CONTINUATION((byte) 0x9),

        // Not a member of the specification. Indicates a frame's type is unknown.
        UNKNOWN((byte) 0xff);

        Type(byte theByte) {
            type = theByte;
        }

        private final byte type;

        public static Type fromCode(byte code) {
            int value = code & 0xff;
            Type[] types = values();

            // The byte is masked to 0..255 and any value below values().length - 1 maps by
            // position, so 0x8 gives WINDOW_UPDATE while 0x0a or 0xff gives UNKNOWN.
            if (value < (types.length - 1)) {
                return types[value];
            }

            return UNKNOWN;
        }
    }

    /**
     * Big-endian signed read; the first byte is not masked, so its sign fills the top bits, e.g.
     * bytes 80 00 00 01 give Integer.MIN_VALUE + 1.
     */
    public static int readInt(byte[] array, int offset) {
        return ((array[offset]) << 24) + ((array[offset + 1]&0xff) << 16) + ((array[offset + 2]&0xff) << 8) + (array[offset + 3]&0xff);
    }

    /**
     * Same layout but the reserved top bit is masked off, so the result stays within
     * 0..0x7FFFFFFF; bytes FF FF FF FF give 0x7FFFFFFF.
     */
    public static int readStreamId(byte[] array, int offset) {
        return ((array[offset]&0x7f) << 24) + ((array[offset + 1]&0xff) << 16) + ((array[offset + 2]&0xff) << 8) + (array[offset + 3]&0xff);
    }

    public static void writeShort(byte[] array, int offset, short value) {
        array[offset] = (byte) (value >>> 8);
        array[offset + 1] = (byte) (value);
    }

    public static void writeInt(byte[] array, int offset, int value) {
        array[offset] = (byte) (value >>> 24);
        array[offset + 1] = (byte) (value >>> 16);
        array[offset + 2] = (byte) (value >>> 8);
        array[offset + 3] = (byte) (value);
    }

    /**
     * Negative ids are rejected and the reserved bit is cleared on write, so a value written here
     * reads back unchanged through readStreamId.
     */
    public static void writeStreamId(byte[] array, int offset, int value) {
        if (value < 0) {
            throw new IllegalArgumentException("Can't have a negative stream id.");
        }

        array[offset] = (byte) ((value >>> 24)&0x7f);
        array[offset + 1] = (byte) (value >>> 16);
        array[offset + 2] = (byte) (value >>> 8);
        array[offset + 3] = (byte) (value);
    }

    @SneakyThrows
    public static Frame readFrame(HttpHeaderInputStream input, byte[] header) throws IOException {
        CountingInputStream counter;
        // Resetting any counting stream in the input chain first makes its start time belong to
        // this frame; that start time, when non-negative, becomes the frame's timestamp, otherwise
        // the wall clock is used.
        if ((counter = CountingInputStream.findCountingStream(input)) != null) {
            counter.resetAll();
        }

        // Failures while reading the header that signal a closed connection (a SocketException, an
        // SSLException caused by one, or an IOException whose message is exactly "Stream closed")
        // become EOFException; other errors propagate, and errors while reading the payload are
        // not translated.
        try {
            input.readFully(header, 0, 9);
        } catch (SSLException e) {
            if (e.getCause() instanceof SocketException) {
                throw new EOFException();
            }
            throw e;
        } catch (SocketException e) {
            throw new EOFException();
        } catch (IOException e) {
            if ("Stream closed".equals(e.getMessage())) {
                throw new EOFException();
            }
            throw e;
        }

        int bufferSize;
        // The payload length is the unsigned 24-bit value in header bytes 0..2; e.g. 00 01 00
        // gives 256, so the packet array is 265 bytes with the header copied to its front.
        byte[] packet = new byte[(bufferSize = ((header[0]&0xff) << 16) + ((header[1]&0xff) << 8) + (header[2]&0xff)) + 9];

        System.arraycopy(header, 0, packet, 0, 9);
        input.readFully(packet, 9, bufferSize);

        long timestamp;
        if ((counter != null) && (counter.getStartTime()>=0)) {
            timestamp = counter.getStartTime();
        } else {
            timestamp = System.currentTimeMillis();
        }

        return new Frame(packet, timestamp);
    }

    /**
     * Builds an outgoing frame with timestamp -1; only the low three bytes of length are written,
     * so it must fit in 24 bits, and payload must hold offset through offset + length. A negative
     * streamId throws IllegalArgumentException.
     */
    public Frame(Type type, byte flags, int streamId, byte[] payload, int offset, int length) {
        this.timestamp = -1L;
        this.type = type;
        this.flags = flags;
        this.streamId = streamId;
        this.data = new byte[9 + length];

        data[0] = (byte) (length >>> 16);
        data[1] = (byte) (length >>> 8);
        data[2] = (byte) (length);
        data[3] = type.getType();
        data[4] = flags;
        writeStreamId(data, 5, streamId);

        System.arraycopy(payload, offset, data, 9, length);
    }

    /**
     * Keeps the given array itself as the frame data; it must hold at least the 9-byte header.
     */
    public Frame(byte[] data) {
        this(data, -1);
    }

    private Frame(byte[] data, long timestamp) {
        this.timestamp = timestamp;

        // An unrecognised type byte stays in data while the frame's type becomes UNKNOWN.
        type = Type.fromCode(data[3]);
        if (type == Type.UNKNOWN) {
            log.debug("Received unknown HTTP/2 frame type: {}", data[3]&0xff);
        }

        flags = data[4];
        streamId = readStreamId(data, 5);

        this.data = data;
    }

    /**
     * True only when every bit of the mask is set, so a multi-bit mask needs all its bits present.
     */
    public final boolean hasFlag(byte flag) {
        return ((flags & flag) == flag);
    }

    /**
     * Derived from the array size rather than from header bytes 0..2, and includes any padding.
     */
    public final int payloadLength() {
        return data.length - 9;
    }

    @Getter private final Type type;
    private final byte flags;
    @Getter private final int streamId;
    @Getter private final byte[] data;
    @Getter private final long timestamp;
}
