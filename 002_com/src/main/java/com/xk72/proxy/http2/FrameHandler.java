/*
 * Runs the loop that reads frames from one endpoint of a proxied HTTP/2 connection and acts on
 * each one. Header blocks and DATA go to stream handlers found in the shared StreamRegistry, while
 * RST_STREAM and WINDOW_UPDATE update stream and window state. GOAWAY, SETTINGS and any type
 * without its own case are forwarded to the other endpoint; when push is disabled, SETTINGS are
 * first rewritten so ENABLE_PUSH is zero. The loop ends on EOF, on an IO error (which is kept for
 * getError) or on a runtime error, and it always closes its endpoint and then runs the optional
 * onClose callback.
 */
package com.xk72.proxy.http2;

import java.io.EOFException;
import java.io.IOException;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

import com.app.common.util.TaskDescriptor;

@Slf4j(topic = "com.xk72.proxy.http2.Http2FrameHandler")
class FrameHandler implements TaskDescriptor, Runnable {
    private final String name;
    /**
     * When true, SETTINGS relayed from this endpoint are rewritten to turn push off.
     */
    private final boolean disablePush;
    private final Http2Endpoint endpoint;
    /**
     * Frames are read from endpoint, and the ones that are forwarded go to otherEndpoint.
     */
    private final Http2Endpoint otherEndpoint;
    private final StreamRegistry streams;
    private final FrameParser frameReader;

    /* The IO error that ended the frame loop, noted for the caller to pick up later. */
    @Getter
    private IOException error;

    /**
     * Optional callback run after the endpoint closes; it is null when the six-argument
     * constructor is used.
     */
    private final Runnable onClose;

    public FrameHandler(String name,
                        boolean disablePush,
                        Http2Endpoint endpoint,
                        Http2Endpoint otherEndpoint,
                        StreamRegistry streams,
                        FrameParser frameReader)
    {
        this(name, disablePush, endpoint, otherEndpoint, streams, frameReader, null);
    }

    public FrameHandler(String name,
                        boolean disablePush,
                        Http2Endpoint endpoint,
                        Http2Endpoint otherEndpoint,
                        StreamRegistry streams,
                        FrameParser frameReader,
                        Runnable onClose)
    {
        this.name = name;
        this.disablePush = disablePush;
        this.endpoint = endpoint;
        this.otherEndpoint = otherEndpoint;
        this.streams = streams;
        this.frameReader = frameReader;
        this.onClose = onClose;
    }

    @Override
    public final String describe() {
        return name;
    }

    /**
     * Smallest payload each type needs before its fixed fields can be read; PADDED (flag 8) adds
     * one pad length byte. Example: a HEADERS frame with flag 8 and an empty payload needs 1, so
     * the loop rejects it.
     */
    private static int minimumPayloadLength(Frame frame) {
        switch (frame.getType()) {
            case RST_STREAM:
            case WINDOW_UPDATE:
                return 4;
            case GOAWAY:
                return 8;
            case PRIORITY:
                return 5;
            case PUSH_PROMISE:
                return frame.hasFlag((byte) 8) ? 5 : 4;
            case DATA:
            case HEADERS:
                return frame.hasFlag((byte) 8) ? 1 : 0;
            default:
                return 0;
        }
    }

    @Override
    public void run() {
        try {
            byte[] frameHeaderBytes = new byte[16];
            // Receive time of the first frame of a header block that is still being assembled, or
            // -1 when no block is open.
            long receiveTime = -1L;
            Frame frame;
            while ((frame = frameReader.parse(endpoint, frameHeaderBytes)) != null) {
                // An undersized frame ends the whole loop with an IOException rather than being
                // skipped.
                if (frame.getPayloadLength() < minimumPayloadLength(frame))
                    throw new IOException(endpoint + " sent " + frame.getType() + " frame on stream " + frame.getStreamId() +
                            " with payload length " + frame.getPayloadLength());

                /* Flags: 1 = END_STREAM or ACK, 4 = END_HEADERS, 8 = PADDED; the payload starts at byte 9 */
                if (log.isDebugEnabled()) {
                    Frame p = frame;

                    Http2Endpoint sender = endpoint;

                    String f = null;
                    switch (p.getType()) {
                        case PING:
                            f = (p.hasFlag((byte) 1)) ? sender + " ping response" :
                                    sender + " ping";
                            break;
                        case GOAWAY:
                            // GOAWAY payload: the last stream id is at bytes 9 to 12 and the error
                            // code at bytes 13 to 16.
                            f = sender + " go away with last stream " + Frame.readStreamId(p.getBytes(), 9) +
                                " and error code " + Http2ErrorNames.errorName(Frame.readInt(p.getBytes(), 13));
                            break;
                        case WINDOW_UPDATE:
                            f = sender + " window update for stream " + p.getStreamId() + " " +
                                    Frame.readInt(p.getBytes(), 9);
                            break;
                        case DATA:
                            f = sender + " data stream " + p.getStreamId() + " size: " + p.getPayloadLength();
                            if (p.hasFlag((byte) 1)) f += " END";
                            if (p.hasFlag((byte) 8)) f += " with " + ((int) p.getBytes()[9] & 0xff) + " bytes of padding";
                            break;
                        case PRIORITY:
                            f = sender + " priority stream " + p.getStreamId() + " -> " + Frame.readStreamId(p.getBytes(), 9) + " weight: " +
                                    p.getBytes()[13];
                            break;
                        case PUSH_PROMISE:
                            // With PADDED, the promised stream id follows the pad length byte, so
                            // it starts at byte 10.
                            f = sender + " promise stream " + p.getStreamId() + " for " + Frame.readStreamId(p.getBytes(), 9 + (p.hasFlag((byte) 8) ? 1 : 0));
                            break;
                        case HEADERS:
                            f = sender + " headers stream " + p.getStreamId();
                            if (p.hasFlag((byte) 1)) f += " END";
                            if (!p.hasFlag((byte) 4)) f += " cont...";
                            if (p.hasFlag((byte) 8)) f += " with " + ((int) p.getBytes()[9] & 0xff) + " bytes of padding";
                            break;
                        case CONTINUATION:
                            f = sender + " continuation stream " + p.getStreamId();
                            if (!p.hasFlag((byte) 4)) f += " cont...";
                            break;
                        case RST_STREAM:
                            f = sender + " reset stream " + p.getStreamId() + " with error code " + Http2ErrorNames.errorName(
                                    Frame.readInt(p.getBytes(), 9));
                            break;
                        case SETTINGS:
                            f = sender + " settings stream " + p.getStreamId();
                            if (p.hasFlag((byte) 1)) f += " ack";
                            break;
                    }

                    // Types with no case above, such as UNKNOWN, get a generic description.
                    if (f == null) f = sender + " " + p.getType() + " stream " + p.getStreamId();
                    log.debug("Receive {}", f);
                }

                switch (frame.getType()) {
                    case RST_STREAM:
                        int errorCode = Frame.readInt(frame.getBytes(), 9);
                        if (log.isDebugEnabled())
                            log.debug("{} reset stream {} with error code {}", endpoint, frame.getStreamId(), Http2ErrorNames.errorName(errorCode));

                        // The reset is passed to both the inbound and the outbound handler
                        // registered for this id, and the frame itself is not forwarded.
                        StreamHandler h = null;
                        if ((h = streams.getInbound(frame.getStreamId())) != null)
                            h.openStream(errorCode, endpoint.getEndpointType());
                        if ((h = streams.getOutbound(frame.getStreamId())) != null)
                            h.openStream(errorCode, endpoint.getEndpointType());
                        break;
                    case HEADERS:
                    case PUSH_PROMISE:
                    case CONTINUATION:
                        // Only the first frame of a block sets the time, so CONTINUATION frames
                        // keep the time of the frame that opened the block.
                        if (receiveTime < 0L)
                            receiveTime = frame.getReceiveTime();
                        Http2Fields fields = null;
                        // Nothing is delivered while decodeHeaders returns null; the held receive
                        // time stays until fields come back and is then cleared for the next
                        // block.
                        if ((fields = endpoint.getEncoder().decodeHeaders(frame)) != null) {
                            fields.setReceiveTime(receiveTime);
                            receiveTime = -1L;
                            if (endpoint.getEncoder().isPushPromise()) {
                                // A decoded PUSH_PROMISE creates the pushed stream and writes the
                                // promised headers to it with end of stream set, skipping the
                                // stream lookup below.
                                streams.createPushStream(frame.getStreamId(), endpoint.getEncoder().getPromisedStreamId()).writeHeaders(fields, true);
                                break;
                            }

                            if (log.isDebugEnabled())
                                log.debug("Parsed {} header stream {} '{}'", endpoint, frame.getStreamId(), fields.getDisplayString());

                            StreamHandler h2;
                            // Push streams are checked before inbound streams with the same id.
                            if ((h2 = streams.getPush(frame.getStreamId())) != null
                                    || (h2 = streams.getInbound(frame.getStreamId())) != null) {
                                h2.writeHeaders(fields, endpoint.getEncoder().isEndStream());
                            } else if (log.isDebugEnabled()) {
                                log.debug("{} sent {} frame for unknown stream {}", endpoint, frame.getType(), frame.getStreamId());
                            }
                        }
                        break;
                    case DATA:
                        if ((h = streams.getInbound(frame.getStreamId())) == null) {
                            // HTTP/2 counts every DATA payload against flow control, so a frame
                            // for an unknown stream still has its length passed to
                            // addPendingWindowUpdate even though the frame is dropped.
                            endpoint.addPendingWindowUpdate(frame.getPayloadLength());
                            if (log.isDebugEnabled()) {
                                log.debug("{} sent {} frame for unknown stream {}", endpoint, frame.getType(), frame.getStreamId());
                            }
                        } else {
                            // A failed write to the stream handler is logged, and the loop goes on
                            // to the next frame.
                            try {
                                h.writeFrame(frame);
                            } catch (IOException e) {
                                log.debug("{} frame handler error writing to stream handler", endpoint, e);
                            }
                        }
                        break;
                    case GOAWAY:
                        int maxId = Frame.readStreamId(frame.getBytes(), 9);
                        // Recording the last stream id also makes Frame.write ignore later write
                        // errors on this endpoint.
                        endpoint.setLastStreamId(maxId);
                        otherEndpoint.sendFrame(frame);
                        otherEndpoint.setLastPushPromiseId(maxId);
                        break;
                    case WINDOW_UPDATE:
                        int streamId = frame.getStreamId();
                        // The increment is read with readStreamId so that its reserved top bit is
                        // masked off.
                        int increment = Frame.readStreamId(frame.getBytes(), 9);

                        // Stream 0 is the connection window: the amount consumeConnectionWindow
                        // returns is passed to the other endpoint's setWindowSize.
                        if (streamId == 0) {
                            /* If this frame will change our window size */

                            int realIncrement = endpoint.consumeConnectionWindow(increment);
                            otherEndpoint.setWindowSize(realIncrement);
                        } else {
                            // Stream-level updates go to the outbound handler, if there is one,
                            // followed by consumeConnectionWindow(0); updates for unknown streams
                            // are dropped.
                            if ((h = streams.getOutbound(streamId)) != null) {
                                h.resetStream(increment);
                                endpoint.consumeConnectionWindow(0);
                            }
                        }

                        break;

                    case SETTINGS:
                        Frame settings = frame;
                        // ACKs carry no settings, so only non-ACK SETTINGS frames are checked for
                        // ENABLE_PUSH.
                        if (disablePush && !settings.hasFlag((byte) 1)) {
                            byte[] bytes = settings.getBytes();
                            boolean pushFound = false;
                            // Settings are 6-byte entries (a 2-byte id and a 4-byte value)
                            // starting at byte 9, and the bound stops before any partial entry.
                            for (int i = 9; i + 6 <= bytes.length; ) {
                                int key = (bytes[i++] & 0xff) << 8;
                                key += (bytes[i++] & 0xff);
                                int value = Frame.readInt(bytes, i);
                                /* 2 = SETTINGS_ENABLE_PUSH */
                                if (key == 2) {
                                    pushFound = true;
                                    /* No need to do anything, push is already disabled */
                                    if (value == 0) break;
                                    /* Push is enabled, so we need to disable it */
                                    Frame.writeInt(bytes, i, 0);
                                    break;
                                }
                                i += 4;
                            }

                            // Without an ENABLE_PUSH entry, one is appended with value 0 and the
                            // 24-bit length is rewritten: a 15-byte frame with one entry grows to
                            // 21 bytes with length 12.
                            if (!pushFound) {
                                byte[] newBytes = new byte[bytes.length + 6];
                                System.arraycopy(bytes, 0, newBytes, 0, bytes.length);
                                Frame.writeShort(newBytes, newBytes.length - 6, (short) 2);
                                Frame.writeInt(newBytes, newBytes.length - 4, 0);

                                int thisFrameLength = newBytes.length - 9;
                                newBytes[0] = (byte) (thisFrameLength >>> 16);
                                newBytes[1] = (byte) (thisFrameLength >>> 8);
                                newBytes[2] = (byte) thisFrameLength;

                                settings = new Frame(newBytes);
                            }
                        }

                        // Non-ACK settings take effect on both endpoints before the frame is
                        // forwarded; ACKs are only forwarded.
                        if (!settings.hasFlag((byte) 1)) {
                            otherEndpoint.applyRemoteSettings(settings);
                            endpoint.applyLocalSettings(settings);
                        }

                        otherEndpoint.sendFrame(settings);
                        break;
                    default:
                        // PING, PRIORITY and unknown types are passed on unchanged.
                        otherEndpoint.sendFrame(frame);
                        break;
                }
            }
        } catch (EOFException e) {
            /* No more frames */
            log.debug("{} frame handler ended", endpoint);
        } catch (IOException e) {
            // Kept for getError; the endpoint is still closed in the finally block.
            error = e;
            log.info("{} frame handler error", endpoint, e);
        } catch (RuntimeException e) {
            // Runtime errors are only logged and leave error unset.
            log.info("{} frame handler runtime error", endpoint, e);
        } finally {
            // This runs on every exit, including a null from parse, and the endpoint is closed
            // before onClose runs.
            endpoint.close();
            if (onClose != null)
                onClose.run();
        }
    }
}
