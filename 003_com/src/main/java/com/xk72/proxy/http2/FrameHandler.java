/*
 * Relays HTTP/2 frames read from one endpoint to the sender endpoint and acts on each by type.
 * DATA and completed header blocks go to per-stream sinks looked up through StreamHandlers, and
 * RST_STREAM and per-stream WINDOW_UPDATE notify those sinks. Connection-level WINDOW_UPDATE,
 * GOAWAY and SETTINGS update the state of both endpoints, and other types pass straight through.
 * When client is set, SETTINGS are rewritten so that push is turned off. The loop ends on a null
 * frame, end of stream or an error; on every exit the sender gets a GOAWAY unless one was already
 * forwarded, and the read endpoint is closed.
 */
package com.xk72.proxy.http2;

import java.io.EOFException;
import java.io.IOException;

import com.xk72.common.util.Describable;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

/**
 * Reads frames from one endpoint and processes each according to its type, passing frames on to the other endpoint.
 */
@Slf4j(topic = "com.xk72.proxy.http2.Http2FrameHandler")
class FrameHandler implements Describable, Runnable {
    /**
     * Set only when the loop ends with an IOException other than EOF; it stays null on a null
     * frame, on EOF and on a runtime error.
     */
    @Getter
    private IOException error;

    // When set, SETTINGS frames from the endpoint are rewritten to disable server push
    private final boolean client;
    /**
     * Endpoint that frames are read from; it is closed when run exits.
     */
    private final Http2Endpoint endpoint;
    /**
     * Endpoint that frames are forwarded to; its peer last stream id decides whether a closing
     * GOAWAY is still needed.
     */
    private final Http2Endpoint sender;
    /**
     * Resolves the sink for a stream id. A null result means the stream is unknown, and the frame
     * is then dropped or only logged.
     */
    private final StreamHandlers streams;
    private final FrameSource frameSource;
    private final String name;

    public FrameHandler(final String name, final boolean client, final Http2Endpoint endpoint, final Http2Endpoint sender, final StreamHandlers streams, final FrameSource frameSource) {
        this.name = name;
        this.client = client;
        this.endpoint = endpoint;
        this.sender = sender;
        this.streams = streams;
        this.frameSource = frameSource;
    }

    @Override
    public final String describe() {
        return this.name;
    }

    @Override
    public void run() {
        try {
            // The same scratch array is passed to every readFrame call in this loop.
            final byte[] buffer = new byte[16];
            Frame frame;
            // Timestamp of the first frame of the header block in progress, or -1 when none is
            // open. It is kept across HEADERS, PUSH_PROMISE and CONTINUATION frames until the
            // decoder returns a complete block.
            long receiveTime = -1L;
            // A null frame ends the loop normally and goes on to the finally block.
            while ((frame = this.frameSource.readFrame(this.endpoint, buffer)) != null) {
                final Http2Endpoint source = this.endpoint;
                final Frame received = frame;

                // getData holds the whole frame, so the payload starts after the 9-byte header at
                // index 9. Flag 1 is END_STREAM (ACK for SETTINGS and PING), 4 is END_HEADERS and
                // 8 is PADDED. When PADDED is set, the pad length is byte 9.
                if (log.isDebugEnabled()) {
                    String message = null;
                    switch (received.getType()) {
                        case DATA:
                            message = source + " data stream " + received.getStreamId() + " size: " + received.payloadLength();
                            if (received.hasFlag((byte) 1)) {
                                message += " END";
                            }
                            if (received.hasFlag((byte) 8)) {
                                message = message
                                        + " with "
                                        + (0xFF & received.getData()[9])
                                        + " bytes of padding";
                            }
                            break;

                        case RST_STREAM:
                            message = source + " reset stream " + received.getStreamId()
                                    + " with error code "
                                    + ErrorCodes.toName(Frame.readInt(received.getData(), 9));
                            break;

                        case HEADERS:
                            message = source + " headers stream " + received.getStreamId();
                            if (received.hasFlag((byte) 1)) {
                                message += " END";
                            }
                            if (!received.hasFlag((byte) 4)) {
                                message += " cont...";
                            }
                            if (received.hasFlag((byte) 8)) {
                                message += " with " + (0xFF & received.getData()[9])
                                        + " bytes of padding";
                            }
                            break;

                        case PUSH_PROMISE:
                            // With PADDED set, the promised stream id follows the one-byte pad
                            // length, so it is read at offset 10 instead of 9.
                            message = source + " promise stream " + received.getStreamId()
                                    + " for "
                                    + Frame.readStreamId(received.getData(), 9 + (received.hasFlag((byte) 8) ? 1 : 0));
                            break;

                        case CONTINUATION:
                            message = source + " continuation stream " + received.getStreamId();
                            if (!received.hasFlag((byte) 4)) {
                                message += " cont...";
                            }
                            break;

                        case SETTINGS:
                            message = source + " settings stream " + received.getStreamId();
                            if (received.hasFlag((byte) 1)) {
                                message += " ack";
                            }
                            break;

                        // GOAWAY payload holds the last stream id at bytes 9-12 and the error code
                        // at 13-16.
                        case GOAWAY:
                            message = source + " go away with last stream "
                                    + Frame.readStreamId(received.getData(), 9)
                                    + " and error code "
                                    + ErrorCodes.toName(Frame.readInt(received.getData(), 13));
                            break;

                        case WINDOW_UPDATE:
                            message = source + " window update for stream " + received.getStreamId() + " "
                                    + Frame.readInt(received.getData(), 9);
                            break;

                        case PING:
                            if (received.hasFlag((byte) 1)) {
                                message = source + " ping response";
                                break;
                            }
                            message = source + " ping";
                            break;

                        case PRIORITY:
                            message = source + " priority stream " + received.getStreamId()
                                    + " -> "
                                    + Frame.readStreamId(received.getData(), 9)
                                    + " weight: "
                                    + received.getData()[13];
                            break;
                    }

                    // Fallback for frame types that have no case above.
                    if (message == null) {
                        message = source + " " + received.getType() + " stream " + received.getStreamId();
                    }

                    log.debug("Receive {}", message);
                }

                switch (frame.getType()) {
                    case DATA:
                        final Http2StreamSink dataSink;
                        // DATA goes only to the stream's data sink and is not forwarded here. An
                        // IOException from the sink is logged, and the loop carries on with the
                        // next frame.
                        if ((dataSink = this.streams.getDataHandler(frame.getStreamId())) != null) {
                            try {
                                if (false) {
                                    throw (IOException) null;
                                }
                                dataSink.onFrame(frame);
                            } catch (IOException e) {
                                log.debug("{} frame handler error writing to stream handler", this.endpoint, e);
                            }
                            break;
                        }

                        if (log.isDebugEnabled()) {
                            log.debug("{} sent {} frame for unknown stream {}", this.endpoint, frame.getType(),
                                    frame.getStreamId());
                        }
                        break;
                    case RST_STREAM:
                        // The error code is the 4-byte payload at offset 9.
                        final int errorCode = Frame.readInt(frame.getData(), 9);
                        if (log.isDebugEnabled()) {
                            log.debug("{} reset stream {} with error code {}",
                                    this.endpoint,
                                    frame.getStreamId(),
                                    ErrorCodes.toName(errorCode));
                        }

                        // RST_STREAM is not forwarded by this case. The data sink is told of the
                        // reset and the reset sink is told that the peer closed, each only if it
                        // is registered.
                        final Http2StreamSink resetDataSink;
                        if ((resetDataSink = this.streams.getDataHandler(frame.getStreamId())) != null) {
                            resetDataSink.onReset(errorCode, this.endpoint.getEndpointType());
                        }

                        final Http2StreamSink resetSink;
                        if ((resetSink = this.streams.getResetHandler(frame.getStreamId())) != null) {
                            resetSink.onPeerClose(errorCode, this.endpoint.getEndpointType());
                        }
                        break;

                    case WINDOW_UPDATE:
                        final int streamId = frame.getStreamId();
                        // The increment is the 4-byte payload, read as a stream id.
                        final int increment = Frame.readStreamId(frame.getData(), 9);
                        // Stream 0 is the connection window: the value that
                        // endpoint.decrementSendWindow returns for the increment becomes the
                        // sender's window size.
                        if (streamId == 0) {
                            final int remoteWindowSize = this.endpoint.decrementSendWindow(increment);
                            this.sender.setWindowSize(remoteWindowSize);
                            break;
                        }

                        // Per-stream updates go to the stream's reset-handler sink, not to its
                        // data sink.
                        final Http2StreamSink windowSink;
                        if ((windowSink = this.streams.getResetHandler(streamId)) != null) {
                            windowSink.onWindowUpdate(increment);
                            this.endpoint.decrementSendWindow(0);
                        }
                        break;

                    case HEADERS:
                    case PUSH_PROMISE:
                    case CONTINUATION:
                        if (receiveTime < 0L) {
                            receiveTime = frame.getTimestamp();
                        }
                        final Http2Fields fields;
                        // The decoder returns null until the block's last frame arrives. For
                        // HEADERS plus two CONTINUATIONs, only the third call yields fields, and
                        // they are stamped with the first frame's time.
                        if ((fields = this.endpoint.getDecoder().decodeFrame(frame)) != null) {
                            fields.setReceiveTime(receiveTime);
                            // Cleared so that the next block records its own first timestamp.
                            receiveTime = -1L;
                            // Push promise fields go to the handler for the promised stream and
                            // are always marked as end of stream.
                            if (this.endpoint.getDecoder().isPushPromise()) {
                                this.streams.getPushHandler(frame.getStreamId(), this.endpoint.getDecoder().getPromisedStreamId()).onHeaders(fields, true);
                                break;
                            }

                            if (log.isDebugEnabled()) {
                                log.debug("Parsed {} header stream {} '{}'", this.endpoint, frame.getStreamId(),
                                        fields.getDisplayString());
                            }

                            final Http2StreamSink headerSink;
                            if ((headerSink = this.streams.getHeaderHandler(frame.getStreamId())) != null) {
                                final boolean endStream = this.endpoint.getDecoder().isEndStream();
                                headerSink.onHeaders(fields, endStream);
                            } else if (log.isDebugEnabled()) {
                                log.debug("{} sent {} frame for unknown stream {}", this.endpoint, frame.getType(),
                                        frame.getStreamId());
                            }
                        }
                        break;

                    case GOAWAY:
                        // setPeerLastStreamId runs after sendFrame, so if forwarding throws, the
                        // finally block still sends its own GOAWAY.
                        final int lastStreamId = Frame.readStreamId(frame.getData(), 9);
                        this.endpoint.setLastStreamId(lastStreamId);
                        this.sender.sendFrame(frame);
                        this.sender.setPeerLastStreamId(lastStreamId);
                        break;

                    case SETTINGS:
                        Frame settings = frame;
                        // Only non-ACK SETTINGS are rewritten, and only when client is set; an ACK
                        // carries no entries to scan.
                        if (this.client && !frame.hasFlag((byte) 1)) {
                            final byte[] data = settings.getData();

                            // Look for SETTINGS_ENABLE_PUSH; a non-zero value is cleared and push is disabled
                            boolean prohibitPushFound = false;
                            // Settings are 6-byte entries, a 2-byte id followed by a 4-byte value,
                            // starting after the 9-byte header; id 2 is SETTINGS_ENABLE_PUSH.
                            int i = 9;
                            while (i + 6 <= data.length) {
                                // Reading the id advances i by two, so readInt and writeInt
                                // address the value; entries that don't match skip its four bytes.
                                final int id = ((data[i++] & 0xff) << 8) + (data[i++] & 0xff);
                                final int value = Frame.readInt(data, i);
                                if (id != 2) {
                                    i += 4;
                                    continue;
                                }
                                if (value == 0) {
                                    prohibitPushFound = true;
                                } else {
                                    // Zeroes the value in place in the received frame's array.
                                    // prohibitPushFound stays false here, so an explicit zero
                                    // entry is still appended below.
                                    Frame.writeInt(data, i, 0);
                                }
                                break;
                            }

                            // Appends an ENABLE_PUSH=0 entry and rewrites the 24-bit length in
                            // bytes 0-2. For example, 3 settings give 27 bytes; dest is then 33
                            // bytes, the length written is 24, and bytes 0-2 become 0, 0, 24.
                            if (!prohibitPushFound) {
                                final byte[] dest = new byte[data.length + 6];
                                System.arraycopy(data, 0, dest, 0, data.length);
                                Frame.writeShort(dest, dest.length - 6, (short) 2);
                                Frame.writeInt(dest, dest.length - 4, 0);
                                final int length = dest.length - 9;
                                dest[0] = (byte) (length >>> 16);
                                dest[1] = (byte) (length >>> 8);
                                dest[2] = (byte) length;
                                settings = new Frame(dest);
                            }
                        }

                        // Non-ACK settings, in the form actually forwarded, become the sender's
                        // remote settings and this endpoint's local settings. ACKs are only
                        // forwarded.
                        if (!settings.hasFlag((byte) 1)) {
                            this.sender.applyRemoteSettings(settings);
                            this.endpoint.applyLocalSettings(settings);
                        }

                        this.sender.sendFrame(settings);
                        break;

                    default:
                        // PING, PRIORITY and any other type are forwarded unchanged.
                        this.sender.sendFrame(frame);
                }
            }
        } catch (EOFException e) {
            // EOF is how the stream normally ends, so it is logged only at debug and error stays
            // null.
            if (log.isDebugEnabled()) {
                log.debug("{} frame handler ended", this.endpoint);
            }
        } catch (IOException e) {
            // Kept so that getError can report it.
            this.error = e;
            log.info("{} frame handler error", this.endpoint, e);
        } catch (RuntimeException e) {
            // Runtime errors, including one thrown by a stream handler, are logged but leave error
            // unset.
            log.info("{} frame handler runtime error", this.endpoint, e);
        } finally {
            // Send a GOAWAY frame to the other endpoint on termination, unless one has already been sent
            if (this.sender.getPeerLastStreamId() < 0) {
                // The payload is the 4-byte last stream id from streams followed by error code 0,
                // sent on stream 0 with no flags.
                final byte[] payload;
                Frame.writeStreamId(payload = new byte[8], 0, this.streams.getLastStreamId());
                Frame.writeInt(payload, 4, 0);

                try {
                    this.sender.sendFrame(new Frame(Frame.Type.GOAWAY, (byte) 0, 0, payload, 0, payload.length));
                } catch (Exception e) {
                    // A failed send is only logged, so that endpoint.close still runs.
                    log.debug("{} error sending GOAWAY frame", this.sender, e);
                }
            }

            // Runs on every exit path, whether the loop ended normally or through an exception.
            this.endpoint.close();
        }
    }
}
