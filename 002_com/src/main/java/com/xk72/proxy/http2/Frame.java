/*
 * Holds one HTTP/2 frame as its full wire bytes: a 9-byte header of 24-bit payload length, type,
 * flags and 31-bit stream id, followed by the payload. Frames are either built locally from their
 * parts or read whole from a FrameInput, and write sends them on an endpoint's socket. The static
 * helpers read and write the big-endian integers used in frame headers and payloads.
 */
package com.xk72.proxy.http2;

import java.io.EOFException;
import java.io.IOException;
import java.net.SocketException;

import javax.net.ssl.SSLException;

import lombok.Getter;
import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import com.xk72.timing.ReadTimer;
import com.xk72.proxy.io.FrameInput;
import com.xk72.proxy.io.HttpHeaderWriter;

@Slf4j
public final class Frame {
    static {
        "0123456789ABCDEF".toCharArray();
    }

    private final Frame$Type type;
    private final byte flags;
    @Getter
    private final int streamId;
    @Getter
    private final byte[] bytes;

    /* Time at which the frame was read, or -1 for frames built locally */
    @Getter
    private final long receiveTime;

    public Frame(Frame$Type type, byte flags, int streamId, byte[] payload, int dataOffset, int length) {
        this.receiveTime = -1L;
        this.type = type;
        this.flags = flags;

        this.streamId = streamId;

        // Example: a 300-byte payload writes the length bytes 0x00, 0x01, 0x2C.
        this.bytes = new byte[length + 9];

        this.bytes[0] = (byte) (length >>> 16);
        this.bytes[1] = (byte) (length >>> 8);
        this.bytes[2] = (byte) (length);

        this.bytes[3] = type.getType();

        this.bytes[4] = flags;

        Frame.writeStreamId(this.bytes, 5, streamId);

        System.arraycopy(payload, dataOffset, this.bytes, 9, length);
    }

    public Frame(byte[] bytes) {
        this(bytes, -1L);
    }

    /**
     * The array is kept as given rather than copied, so changes made through getBytes show up in
     * the frame that is later written.
     */
    private Frame(byte[] bytes, long receiveTime) {
        this.receiveTime = receiveTime;
        this.type = Frame$Type.fromByte(bytes[3]);
        if (this.type == Frame$Type.UNKNOWN) {
            log.debug("Received unknown HTTP/2 frame type: {}", Integer.valueOf(bytes[3] & 0xff));
        }

        this.flags = bytes[4];

        this.streamId = Frame.readStreamId(bytes, 5);
        this.bytes = bytes;
    }

    /**
     * @param flag flag bits to test
     * @return True if the frame has that flag. Else, false.
     */
    public final boolean hasFlag(byte flag) {
        // Every bit in flag must be set: with flags 0x05, hasFlag(0x04) is true and hasFlag(0x0C)
        // is false.
        return (((flags) & flag) == flag);
    }

    public final int getPayloadLength() {
        return (bytes.length - 9);
    }

    public final Frame$Type getType() {
        return this.type;
    }

    @SneakyThrows
    public static void write(Http2Endpoint endpoint, Frame f) {
        HttpHeaderWriter socket = endpoint.getSocket();
        // Locking on the socket keeps frames sent from different threads from interleaving on the
        // wire.
        synchronized (socket) {
            if (log.isDebugEnabled()) {
                String d = "Sending " + endpoint + " frame " + f.type + " stream " + f.streamId;
                if (f.type == Frame$Type.GOAWAY) d += " lastStreamId " + Frame.readStreamId(f.bytes, 9) +
                    " error code " + Http2ErrorNames.errorName(Frame.readInt(f.bytes, 13));
                if (f.type == Frame$Type.DATA) d += " size " + f.getPayloadLength();
                if ((f.type == Frame$Type.DATA || f.type == Frame$Type.HEADERS) && f.hasFlag((byte) 1)) d += " END";
                log.debug(d);
            }

            try {
                socket.write(f.bytes);
                socket.flush();
            } catch (IOException e) {
                // A negative last stream id means no GOAWAY has been recorded, and then the error
                // propagates; once one is recorded, write errors are only logged.
                if (endpoint.getLastStreamId() < 0) throw e;
                log.debug("{} ignoring write error after receiving GOAWAY", endpoint, e);
            }
        }
    }

    /**
     * Blocks until an entire frame is read
     *
     * @param input
     * @param buffer Receives the 9-byte frame header
     * @return A Frame object containing the data read, else throws an exception
     */
    @SneakyThrows
    public static Frame read(FrameInput input, byte[] buffer) {
        ReadTimer rt = ReadTimer.get(input);
        if (rt != null) {
            rt.start();
        }

        try {
            // Connection resets and a closed stream become EOFException, which FrameHandler treats
            // as the normal end of frames.
            input.readFully(buffer, 0, 9);
        } catch (SSLException e) {
            if (e.getCause() instanceof SocketException) throw new EOFException();
            throw e;
        } catch (SocketException e) {
            throw new EOFException();
        } catch (IOException e) {
            if ("Stream closed".equals(e.getMessage())) {
                throw new EOFException();
            }
            throw e;
        }

        // The 24-bit length allows payloads of up to 16777215 bytes.
        final int frameLength = ((buffer[0] & 0xff) << 16) + ((buffer[1] & 0xff) << 8) + (buffer[2] & 0xff);

        byte[] result = new byte[frameLength + 9];
        System.arraycopy(buffer, 0, result, 0, 9);

        input.readFully(result, 9, frameLength);

        /* Prefer the time recorded by the read timer, if there is one */
        long receiveTime = ((rt != null) && (rt.getReadTime() >= 0L)) ? rt.getReadTime() : System.currentTimeMillis();
        return new Frame(result, receiveTime);
    }

    /**
     * @param bytes
     * @param startIndex
     * @return Read a big-endian 32-bit int
     */
    public static int readInt(byte[] bytes, int startIndex) {
        // The first byte is not masked; its sign extension is shifted out above the top byte, so
        // values with the high bit set come back negative.
        return ((bytes[startIndex] << 24) +
                ((bytes[startIndex + 1] & 0xff) << 16) +
                ((bytes[startIndex + 2] & 0xff) << 8) +
                (bytes[startIndex + 3] & 0xff));
    }

    public static int readStreamId(byte[] bytes, int startIndex) {
        // The reserved top bit is masked off, so the result is never negative.
        return (((bytes[startIndex] & 0x7f) << 24) +
                ((bytes[startIndex + 1] & 0xff) << 16) +
                ((bytes[startIndex + 2] & 0xff) << 8) +
                (bytes[startIndex + 3] & 0xff));
    }

    public static void writeShort(byte[] bytes, int startIndex, short value) {
        bytes[startIndex] = (byte) (value >>> 8);
        bytes[startIndex + 1] = (byte) (value);
    }

    public static void writeInt(byte[] bytes, int startIndex, int value) {
        bytes[startIndex] = (byte) (value >>> 24);
        bytes[startIndex + 1] = (byte) (value >>> 16);
        bytes[startIndex + 2] = (byte) (value >>> 8);
        bytes[startIndex + 3] = (byte) (value);
    }

    public static void writeStreamId(byte[] bytes, int startIndex, int value) {
        if (value < 0) throw new IllegalArgumentException("Can't have a negative stream id.");

        // The reserved top bit is always written as zero.
        bytes[startIndex] = (byte) ((value >>> 24) & 0x7f);
        bytes[startIndex + 1] = (byte) (value >>> 16);
        bytes[startIndex + 2] = (byte) (value >>> 8);
        bytes[startIndex + 3] = (byte) (value);
    }
}
