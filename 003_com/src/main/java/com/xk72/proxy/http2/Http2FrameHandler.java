/*
 * Reads HTTP/2 frames arriving from one side of a proxied connection and relays or applies them
 * toward the other side until the source returns null or throws. Each frame is described in a
 * debug log when debug logging is on, then dispatched by type. Header blocks go through the local
 * endpoint's decoder to stream handlers, and DATA and RST_STREAM frames go to handlers from the
 * shared stream registry. SETTINGS, GOAWAY and unhandled types are forwarded to the peer endpoint,
 * while WINDOW_UPDATE frames adjust flow-control state and are not passed to sendFrame here. On
 * exit it may send a GOAWAY to the peer, then calls finish on the local endpoint.
 */
package com.xk72.proxy.http2;

import com.xk72.common.util.Named;

import java.io.EOFException;
import java.io.IOException;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
class Http2FrameHandler implements Named, Runnable {

  private final String name;
  private final boolean disablePushPromise;
  private final Http2Endpoint localEndpoint;
  private final Http2Endpoint peerEndpoint;
  private final StreamRegistry streams;
  private final FrameSource frameSource;

  /**
   * Holds the IOException that ended run; it stays null after a normal end, an EOFException or a
   * RuntimeException.
   */
  @Getter private IOException error;

  public Http2FrameHandler(String name, boolean disablePushPromise, Http2Endpoint localEndpoint, Http2Endpoint peerEndpoint, StreamRegistry streams,
                           FrameSource frameSource) {
    this.name = name;
    this.disablePushPromise = disablePushPromise;
    this.localEndpoint = localEndpoint;
    this.peerEndpoint = peerEndpoint;
    this.streams = streams;
    this.frameSource = frameSource;
  }

  @Override
  public final String getName() { return name; }

  @Override
  public void run() {
    try {
      // Scratch buffer handed to every readFrame call; the same array is reused for each frame.
      byte[] fbuf = new byte[16];
      Frame frame;
      // -1 means no header block is in progress; otherwise it holds the receive time of the
      // block's first frame, so a block split over CONTINUATION frames is stamped with when it
      // began.
      long recvTime = -1L;

      // Payload arrays here include the 9-byte frame header, so field offsets start at 9; a null
      // frame ends the loop normally.
      while ((frame = frameSource.readFrame(localEndpoint, fbuf)) != null) {
        // The message is built only when debug is on, so the string work is skipped otherwise.
        // Flag 1 is END_STREAM or ACK, 4 is END_HEADERS and 8 is PADDED, and with PADDED the pad
        // length is the first byte after the header.
        if (log.isDebugEnabled()) {
          String message = null;
          Frame f = frame;
          Http2Endpoint peer = localEndpoint;

          switch (f.type()) {
            case DATA:
              message = peer + " data stream " + f.streamId() + " size: " + f.length();
              if (f.hasFlag((byte) 1)) {
                message += " END";
              }
              if (f.hasFlag((byte) 8)) {
                message += " with " + (f.payload()[9] & 0xff) + " bytes of padding";
              }
              break;
            case RST_STREAM:
              message = peer + " reset stream " + f.streamId() + " with error code " + Http2ErrorCode.forCode(Frame.readInt(f.payload(), 9));
              break;
            case HEADERS:
              message = peer + " headers stream " + f.streamId();
              if (f.hasFlag((byte) 1)) {
                message += " END";
              }
              if (!f.hasFlag((byte) 4)) {
                message += " cont...";
              }
              if (f.hasFlag((byte) 8)) {
                message += " with " + (f.payload()[9] & 0xff) + " bytes of padding";
              }
              break;
            case PUSH_PROMISE:
              message = peer + " promise stream " + f.streamId() + " for " + Frame.readStreamId(f.payload(), 9 + (f.hasFlag((byte) 8) ? 1 : 0));
              break;
            case CONTINUATION:
              message = peer + " continuation stream " + f.streamId();
              if (!f.hasFlag((byte) 4)) {
                message += " cont...";
              }
              break;
            case SETTINGS:
              message = peer + " settings stream " + f.streamId();
              if (f.hasFlag((byte) 1)) {
                message += " ack";
              }
              break;
            case GOAWAY:
              message = peer + " go away with last stream " + Frame.readStreamId(f.payload(), 9) + " and error code " + Http2ErrorCode.forCode(Frame.readInt(f.payload(), 13));
              break;
            case WINDOW_UPDATE:
              message = peer + " window update for stream " + f.streamId() + " " + Frame.readInt(f.payload(), 9);
              break;
            case PING:
              if (f.hasFlag((byte) 1)) {
                message = peer + " ping response";
              } else {
                message = peer + " ping";
              }
              break;
            case PRIORITY:
              message = peer + " priority stream " + f.streamId() + " -> " + Frame.readStreamId(f.payload(), 9) + " weight: " + f.payload()[13];
              break;
          }
          // Types with no case above get a generic type-and-stream line.
          if (message == null) {
            message = peer + " " + f.type() + " stream " + f.streamId();
          }
          log.debug("Receive {}", message);
        }

        switch (frame.type()) {
          case HEADERS:
          case CONTINUATION:
          case PUSH_PROMISE:
            if (recvTime < 0) {
              recvTime = frame.receiveTime();
            }
            // A null result leaves recvTime in place for later fragments; a non-null result is a
            // complete block, after which recvTime is reset so the next block records its own
            // start.
            Http2Fields headers = localEndpoint.getDecoder().decode(frame);
            if (headers != null) {
              headers.setReceiveTime(recvTime);
              recvTime = -1;
              // For a pushed stream the handler is created on demand under the parent id the
              // decoder reports, and the headers are passed with end set to true. Ordinary headers
              // go only to an existing handler from getOwn, with the decoder's end-of-stream
              // state.
              if (localEndpoint.getDecoder().isPushPending()) {
                StreamHandler handler = streams.getOrCreate(frame.streamId(), localEndpoint.getDecoder().getParentId());
                handler.onHeaders(headers, true);
              } else {
                if (log.isDebugEnabled()) {
                  log.debug("Parsed {} header stream {} '{}'", localEndpoint, frame.streamId(), headers.getDisplayString());
                }
                StreamHandler handler = streams.getOwn(frame.streamId());
                if (handler != null) {
                  handler.onHeaders(headers, localEndpoint.getDecoder().isEndStream());
                } else if (log.isDebugEnabled()) {
                  log.debug("{} sent {} frame for unknown stream {}", localEndpoint, frame.type(), frame.streamId());
                }
              }
            }
            break;
          case DATA:
            // An IOException from the handler is logged and swallowed so that it does not reach
            // the outer catch and end the whole loop; frames for unknown streams are dropped.
            StreamHandler handler = streams.get(frame.streamId());
            if (handler != null) {
              try {
                handler.onFrame(frame);
              } catch (IOException ex) {
                log.debug("{} frame handler error writing to stream handler", localEndpoint, ex);
              }
            } else {
              if (log.isDebugEnabled()) {
                log.debug("{} sent {} frame for unknown stream {}", localEndpoint, frame.type(), frame.streamId());
              }
            }
            break;
          case RST_STREAM: {
            // The error code is the 4-byte value right after the header; both this side's handler
            // and the opposite side's handler are told, each with the local endpoint state.
            int code = Frame.readInt(frame.payload(), 9);
            if (log.isDebugEnabled()) {
              log.debug("{} reset stream {} with error code {}", localEndpoint, frame.streamId(), Http2ErrorCode.forCode(code));
            }
            handler = streams.get(frame.streamId());
            if (handler != null) {
              handler.onReset(code, localEndpoint.getEndpointState());
            }
            handler = streams.getOpposite(frame.streamId());
            if (handler != null) {
              handler.onOppositeReset(code, localEndpoint.getEndpointState());
            }
            break;
          }
          case SETTINGS: {
            Frame settingsFrame = frame;
            // ACK frames (flag 1) carry no settings, so they are never rewritten.
            if (disablePushPromise && !settingsFrame.hasFlag((byte) 1)) {
              // force SETTINGS_ENABLE_PUSH to 0, appending the setting unless it is already 0
              byte[] payload = settingsFrame.payload();
              int pos = 9;
              boolean pushAlreadyDisabled = false;
              // Each setting is 6 bytes, a 16-bit key then a 32-bit value; after the two key reads
              // pos already points at the value, and pos += 4 skips past it.
              while (pos + 6 <= payload.length) {
                int key = ((payload[pos++] & 0xff) << 8) + (payload[pos++] & 0xff);
                int val = Frame.readInt(payload, pos);
                if (key == 2) {
                  // SETTINGS_ENABLE_PUSH
                  if (val != 0) {
                    Frame.writeInt(payload, pos, 0);
                  } else {
                    pushAlreadyDisabled = true;
                  }
                  break;
                }
                pos += 4;
              }
              // pushAlreadyDisabled is set only when an existing entry already held 0, so in every
              // other case a key 2, value 0 entry is appended to a copy 6 bytes longer.
              if (!pushAlreadyDisabled) {
                payload = new byte[payload.length + 6];
                System.arraycopy(settingsFrame.payload(), 0, payload, 0, settingsFrame.payload().length);
                Frame.writeShort(payload, payload.length - 6, (short) 2);
                Frame.writeInt(payload, payload.length - 4, 0);
                // The 24-bit length in header bytes 0 to 2 is rewritten to the new payload size: a
                // frame with two settings has a 21-byte array, the copy is 27 bytes, so the length
                // becomes 18.
                int fp = payload.length - 9;
                payload[0] = (byte) (fp >>> 16);
                payload[1] = (byte) (fp >>> 8);
                payload[2] = (byte) fp;
                settingsFrame = new Frame(payload);
              }
            }
            // Non-ACK settings are applied to the peer endpoint and recorded on the local one;
            // every SETTINGS frame, ACK or not, is then forwarded to the peer, in its rewritten
            // form if one was made.
            if (!settingsFrame.hasFlag((byte) 1)) {
              peerEndpoint.applyFrame(settingsFrame);
              localEndpoint.updateSettings(settingsFrame);
            }
            peerEndpoint.sendFrame(settingsFrame);
            break;
          }
          case WINDOW_UPDATE: {
            int streamId = frame.streamId();
            // The increment is read with readStreamId at offset 9; stream 0 means connection
            // level, and the value returned by addConnectionWindow is passed to the peer's
            // updateWindow.
            int val = Frame.readStreamId(frame.payload(), 9);
            if (streamId == 0) {
              int window = localEndpoint.addConnectionWindow(val);
              peerEndpoint.updateWindow(window);
            } else {
              // Stream-level updates go only to the handler on the opposite side; updates for
              // streams with no such handler are ignored.
              handler = streams.getOpposite(streamId);
              if (handler != null) {
                handler.onWindowUpdate(val);
                localEndpoint.addConnectionWindow(0);
              }
            }
            break;
          }
          case GOAWAY: {
            // The error code is at offset 13 and the last stream id at offset 9; the frame is
            // forwarded before the peer's last stream id is set.
            int errorCode = Frame.readInt(frame.payload(), 13);
            localEndpoint.setGoAway(errorCode);
            peerEndpoint.sendFrame(frame);
            peerEndpoint.setLastStreamId(Frame.readStreamId(frame.payload(), 9));
            break;
          }
          default:
            peerEndpoint.sendFrame(frame);
        }
      }
    } catch (EOFException ex) {
      // End of stream is the normal way out, so it is logged at debug and does not set error.
      log.debug("{} frame handler ended", localEndpoint);
    } catch (IOException ex) {
      error = ex;
      log.info("{} frame handler error", localEndpoint, ex);
    } catch (RuntimeException ex) {
      // Runtime errors are logged but leave error null.
      log.info("{} frame handler runtime error", localEndpoint, ex);
    } finally {
      // A negative peer window triggers a GOAWAY carrying the registry's last stream id and error
      // code 0. The 8-byte payload is built without a frame header and passed with type, flag 0
      // and stream 0 to the Frame constructor.
      if (peerEndpoint.getWindowSize() < 0) {
        byte[] payload = new byte[8];
        Frame.writeStreamId(payload, 0, streams.getLastStreamId());
        Frame.writeInt(payload, 4, 0);
        try {
          peerEndpoint.sendFrame(new Frame(Frame.Type.GOAWAY, (byte) 0, 0, payload, 0, payload.length));
        } catch (Exception ex) {
          log.debug("{} error sending GOAWAY frame", peerEndpoint, ex);
        }
      }
      localEndpoint.finish();
    }
  }

}
