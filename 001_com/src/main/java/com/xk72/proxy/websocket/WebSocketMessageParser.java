/*
 * Rebuilds WebSocket messages for one direction of a connection from stream chunks of any size and
 * hands each finished message to a listener. parse appends each chunk to a growing buffer, then
 * decodes as many whole frames as are buffered. It unmasks payloads, passes control frames
 * straight through and collects data fragments until FIN. Each data frame passes through the
 * inbound extensions, and each assembled message through the outbound extensions, with the RSV
 * bits transformed alongside. Chunks must arrive in stream order; any runtime failure logs, stops
 * the parser for good and calls onReset.
 */
package com.xk72.proxy.websocket;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Date;

import lombok.extern.slf4j.Slf4j;

import org.eclipse.jdt.annotation.NonNull;

@Slf4j
public final class WebSocketMessageParser {

	/**
	 * 10 MiB (10485760 bytes) caps a 64-bit frame length and the assembled message; the shorter
	 * length forms cannot exceed 65535.
	 */
	private final int MAX_PAYLOAD_SIZE = 1024 * 1024 * 10;

	private final WebSocketMessage.@NonNull Source source;
	private final WebSocketExtension[] outboundExtensions;
	private final WebSocketExtension[] inboundExtensions;
	private final WebSocketMessageListener listener;

	/**
	 * Unconsumed bytes start at index 0 and bufferLength counts them; the buffer is set to null
	 * once parsing fails.
	 */
	private byte[] buffer = new byte[1024];
	private int bufferLength = 0;

	private boolean active = true;

	private final ByteArrayOutputStream fragments = new ByteArrayOutputStream();
	/**
	 * -1 means no data message is open; fragmentTime is when the open message's first chunk
	 * arrived.
	 */
	private int fragmentOpcode = -1;
	private int fragmentRsv = 0;
	private Date fragmentTime;

	public WebSocketMessageParser(final WebSocketMessage.@NonNull Source source, final WebSocketExtensionFactory[] extensions, final WebSocketMessageListener listener) {
		this.source = source;
		// Builds one codec per factory in array order for this side, and replaces null with
		// IDENTITY so neither chain holds a null.
		if (source == WebSocketMessage.Source.CLIENT) {
			this.inboundExtensions = Arrays.stream(extensions).map(WebSocketExtensionFactory::getClientInbound).map(e -> e == null ? WebSocketExtension.IDENTITY : e).toArray(WebSocketExtension[]::new);
			this.outboundExtensions = Arrays.stream(extensions).map(WebSocketExtensionFactory::getClientOutbound).map(e -> e == null ? WebSocketExtension.IDENTITY : e).toArray(WebSocketExtension[]::new);
		} else {
			this.inboundExtensions = Arrays.stream(extensions).map(WebSocketExtensionFactory::getServerInbound).map(e -> e == null ? WebSocketExtension.IDENTITY : e).toArray(WebSocketExtension[]::new);
			this.outboundExtensions = Arrays.stream(extensions).map(WebSocketExtensionFactory::getServerOutbound).map(e -> e == null ? WebSocketExtension.IDENTITY : e).toArray(WebSocketExtension[]::new);
		}
		this.listener = listener;
	}

	public final void parse(byte[] buf, int len) {
		if (!active) {
			return;
		}
		try {
			if (len + bufferLength > buffer.length) {
				// Grows to double the size, or to exactly the needed size if that is larger: 900
				// held plus 300 new in 1024 gives max(1200, 2048) = 2048.
				final byte[] newBuffer = new byte[Math.max(len + bufferLength, buffer.length << 1)];
				System.arraycopy(buffer, 0, newBuffer, 0, bufferLength);
				buffer = newBuffer;
			}
			System.arraycopy(buf, 0, buffer, bufferLength, len);
			bufferLength += len;
			final Date now = new Date();
			// Keeps the arrival time of the chunk that began a pending message as its sent time.
			if (fragmentTime == null) {
				fragmentTime = now;
			}
			while (true) {
				int frameSize = 2;
				if (bufferLength < 2) {
					// An empty buffer with no open message clears the start time, so the next
					// chunk sets it again.
					if (bufferLength == 0 && fragmentOpcode == -1) {
						fragmentTime = null;
					}
					return;
				}
				int headerLength = frameSize;
				// The low 7 bits give the length; 126 means a 16-bit length follows and 127 means
				// a 64-bit one.
				int payloadLength = buffer[1] & 0x7f;
				if (payloadLength == 126) {
					headerLength += 2;
					if (bufferLength < 4) {
						return;
					}
					// For example, bytes 0x01 0x2C give a length of 300.
					payloadLength = ((buffer[2] & 0xff) << 8) + (buffer[3] & 0xff);
				} else if (payloadLength == 127) {
					headerLength += 8;
					if (bufferLength < headerLength) {
						return;
					}
					// 64-bit length: only payloads that fit in a positive int up to the limit are accepted
					final int payloadHigh = ((buffer[2] & 0xff) << 24) + ((buffer[3] & 0xff) << 16) + ((buffer[4] & 0xff) << 8) + (buffer[5] & 0xff);
					payloadLength = ((buffer[6] & 0xff) << 24) + ((buffer[7] & 0xff) << 16) + ((buffer[8] & 0xff) << 8) + (buffer[9] & 0xff);
					// A negative low word means bit 31 is set, so the length is at least 2^31.
					if (payloadHigh != 0 || payloadLength < 0 || payloadLength > this.MAX_PAYLOAD_SIZE) {
						throw new IllegalStateException("WebSocket message payload exceeded maximum size.");
					}
				}
				final boolean isMasked = (buffer[1] & 0x80) != 0;
				if (isMasked) {
					headerLength += 4;
				}
				// For a masked frame with a 16-bit length of 300, the header is 2+2+4 = 8 bytes
				// and the frame is 308; if fewer are buffered, parsing waits.
				frameSize = headerLength + payloadLength;
				if (bufferLength < frameSize) {
					return;
				}
				// The finally block drops the frame even when handling throws, and it runs before
				// the outer catch.
				try {
					if (isMasked) {
						// the 4-byte masking key directly precedes the payload
						final int mask = headerLength - 4;
						for (int i = 0; i < payloadLength; ++i) {
							// Unmasks in place with key byte i % 4; payload byte 5 uses key byte
							// 1.
							buffer[headerLength + i] ^= buffer[mask + i % 4];
						}
					}
					byte[] payload = new byte[payloadLength];
					System.arraycopy(buffer, headerLength, payload, 0, payloadLength);
					// The high nibble keeps FIN (0x80) and RSV1-3 (0x70) together; the low nibble
					// is the opcode.
					final int rsv = buffer[0] & 0xf0;
					final int opcode = buffer[0] & 0xf;
					// Control frames skip the extensions and the fragment state, so they may
					// arrive between the fragments of a data message.
					if (isControl(opcode)) {
						if (!isFin(rsv)) {
							throw new IllegalStateException("Control frames must not be fragmented.");
						}
						listener.onMessage(new WebSocketMessage(source, now, now, toMessageType(opcode, rsv), payload));
					} else {
						// Each frame is transformed using its own RSV1. FIN is then tested on the
						// rsv as the extensions rewrote it.
						payload = applyExtensions(rsv, payload, inboundExtensions);
						final int newRsv = applyRsv(inboundExtensions, rsv);
						// The long sum avoids int overflow; the cap applies to the whole message,
						// not one frame.
						if ((long) fragments.size() + payload.length > this.MAX_PAYLOAD_SIZE) {
							throw new IllegalStateException("WebSocket message payload exceeded maximum size.");
						}
						fragments.write(payload, 0, payload.length);
						// Opcode 0 continues a message; any other opcode opens one, which fails if
						// a message is already open.
						if (opcode != 0) {
							if (fragmentOpcode != -1) {
								throw new IllegalStateException("Fragmented frame not completed.");
							}
							fragmentOpcode = opcode;
							fragmentRsv = newRsv;
						}
						if (isFin(newRsv)) {
							if (fragmentOpcode == -1) {
								throw new IllegalStateException("No valid opcode provided.");
							}
							// The whole message passes through the outbound chain with the first
							// frame's RSV, and its type comes from the first frame's opcode.
							payload = applyExtensions(fragmentRsv, fragments.toByteArray(), outboundExtensions);
							fragmentRsv = applyRsv(outboundExtensions, fragmentRsv);
							final Date sent = fragmentTime == null ? now : fragmentTime;
							listener.onMessage(new WebSocketMessage(source, sent, now, toMessageType(fragmentOpcode, fragmentRsv), payload));
							// Clears the state so the next data frame must open a new message.
							fragmentTime = null;
							fragments.reset();
							fragmentOpcode = -1;
							fragmentRsv = 0;
						}
					}
				} finally {
					// drop the consumed frame from the buffer
					System.arraycopy(buffer, frameSize, buffer, 0, bufferLength - frameSize);
					bufferLength -= frameSize;
				}
			}
		} catch (RuntimeException e) {
			// After this the parser stays inactive: later calls return at once and nothing more is
			// reported except this reset.
			log.warn("Error parsing WebSocket message", e);
			active = false;
			buffer = null;
			bufferLength = 0;
			listener.onReset();
		}
	}

	/**
	 * Passes rsv through each extension's transformRsv in array order.
	 */
	private static int applyRsv(final WebSocketExtension[] extensions, int rsv) {
		for (final WebSocketExtension extension : extensions) {
			rsv = extension.transformRsv(rsv);
		}
		return rsv;
	}

	/**
	 * Each extension receives the previous one's output, but every one sees RSV1 from the rsv
	 * passed in, not a transformed value.
	 */
	private static byte @NonNull [] applyExtensions(final int rsv, byte @NonNull [] payload, final WebSocketExtension[] extensions) {
		for (final WebSocketExtension extension : extensions) {
			payload = extension.transformPayload(isRsv1(rsv), payload);
		}
		return payload;
	}

	private static boolean isFin(final int rsv) {
		return (rsv & 0x80) != 0;
	}

	private static boolean isRsv1(final int rsv) {
		return (rsv & 0x40) != 0;
	}

	/**
	 * True if any of RSV1 to RSV3 is set.
	 */
	private static boolean hasRsvBits(final int rsv) {
		return (rsv & 0x70) != 0;
	}

	private static boolean isControl(final int opcode) {
		// Opcodes 8 to 15 are control frames.
		return (opcode & 0x8) != 0;
	}

	/**
	 * Text or binary with any RSV bit set is reported as encoded: opcode 1 with rsv 0xC0 gives
	 * ENCODED_TEXT. Opcodes 3-7 map to UNKNOWN and 11-15 to UNKNOWN_CONTROL.
	 */
	private static WebSocketMessage.@NonNull Type toMessageType(final int opcode, final int rsv) {
		switch (opcode) {
		case 0: {
			throw new IllegalStateException("Cannot get type for a continuation frame.");
		}
		case 1: {
			if (hasRsvBits(rsv)) {
				return WebSocketMessage.Type.ENCODED_TEXT;
			}
			return WebSocketMessage.Type.TEXT;
		}
		case 2: {
			if (hasRsvBits(rsv)) {
				return WebSocketMessage.Type.ENCODED_BINARY;
			}
			return WebSocketMessage.Type.BINARY;
		}
		case 8: {
			return WebSocketMessage.Type.CLOSE;
		}
		case 9: {
			return WebSocketMessage.Type.PING;
		}
		case 10: {
			return WebSocketMessage.Type.PONG;
		}
		default: {
			if (isControl(opcode)) {
				return WebSocketMessage.Type.UNKNOWN_CONTROL;
			}
			return WebSocketMessage.Type.UNKNOWN;
		}
		}
	}

}
