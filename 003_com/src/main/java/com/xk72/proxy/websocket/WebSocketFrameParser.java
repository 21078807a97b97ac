package com.xk72.proxy.websocket;

import java.io.ByteArrayOutputStream;
import java.util.Date;

import lombok.extern.slf4j.Slf4j;

import org.eclipse.jdt.annotation.NonNull;

@Slf4j(topic = "com.xk72.proxy.websocket.WebSocketMessageParser")
public final class WebSocketFrameParser {

	private final WebSocketMessage.@NonNull Source		source;
	private final FrameTransform[]						frameExtensions;
	private final FrameTransform[]						messageExtensions;
	private final MessageListener						listener;

	private byte[]										buffer						= new byte[1024];
	private int											bufferLength				= 0;

	private boolean										active						= true;

	private final ByteArrayOutputStream					fragments					= new ByteArrayOutputStream();
	private int											fragmentOpcode				= -1;
	private int											fragmentFlags				= 0;
	private Date										fragmentStart;

	public WebSocketFrameParser(WebSocketMessage.@NonNull Source source, ExtensionCodecs[] extensions, MessageListener listener) {
		this.source = source;

		// Each extension supplies a per-frame and a per-message transform for the side being
		// parsed. A missing one becomes IDENTITY, so both arrays stay index-aligned with
		// extensions.
		if (source == WebSocketMessage.Source.CLIENT) {
			this.frameExtensions = new FrameTransform[extensions.length];
			int i = 0;
			for (ExtensionCodecs e : extensions) {
				this.frameExtensions[i] = e.clientDeflater();
				if (this.frameExtensions[i] == null)
					this.frameExtensions[i] = FrameTransform.IDENTITY;
				i++;
			}
			this.messageExtensions = new FrameTransform[extensions.length];
			i = 0;
			for (ExtensionCodecs e : extensions) {
				this.messageExtensions[i] = e.clientInflater();
				if (this.messageExtensions[i] == null)
					this.messageExtensions[i] = FrameTransform.IDENTITY;
				i++;
			}
		} else {
			this.frameExtensions = new FrameTransform[extensions.length];
			int i = 0;
			for (ExtensionCodecs e : extensions) {
				this.frameExtensions[i] = e.serverDeflater();
				if (this.frameExtensions[i] == null)
					this.frameExtensions[i] = FrameTransform.IDENTITY;
				i++;
			}
			this.messageExtensions = new FrameTransform[extensions.length];
			i = 0;
			for (ExtensionCodecs e : extensions) {
				this.messageExtensions[i] = e.serverInflater();
				if (this.messageExtensions[i] == null)
					this.messageExtensions[i] = FrameTransform.IDENTITY;
				i++;
			}
		}
		this.listener = listener;
	}

	/**
	 * Maximum accepted payload size of a single frame, and of a message assembled from fragments.
	 */
	private final int	maxPayloadSize	= 1024 * 1024 * 10;

	/**
	 * Appends the first len bytes of buf and emits every complete frame. Partial frames stay
	 * buffered until later feeds. Does nothing after a failure.
	 */
	public final void feed(final byte[] buf, final int len) {
		if (!this.active)
			return;

		try {
			// Ensure capacity in buffer:
			if (len + this.bufferLength > this.buffer.length) {
				// Grows to at least double. For example, a 1024 buffer holding 900 bytes fed 300
				// more becomes 2048.
				byte[] newbuffer = new byte[Math.max(len + this.bufferLength, this.buffer.length << 1)];
				System.arraycopy(this.buffer, 0, newbuffer, 0, this.bufferLength);
				this.buffer = newbuffer;
			}

			System.arraycopy(buf, 0, this.buffer, this.bufferLength, len);
			this.bufferLength += len;

			final Date now = new Date();
			// A message's start time is the time of the first feed after the previous message
			// completed, or after a feed that left nothing buffered.
			if (this.fragmentStart == null) {
				// On the first fragment, the start time is the time of the start of this feed:
				this.fragmentStart = now;
			}

			// Loop through looking for complete messages:
			while (true) {
				// 1 byte   : FIN / RSV1 / RSV2 / RSV3 / OPCODE
				//            FIN  = 0x80 = 1000 0000 : (128)
				//            RSV1 = 0x40 = 0100 0000 : (64)
				//            RSV2 = 0x20 = 0010 0000 : (32)
				//            RSV3 = 0x10 = 0001 0000 : (16)
				//            OPCODE = low 4 bits
				// 1 byte   : MASK (0x80) / LENGTH (7 bits; if this value == 126, use next 2 bytes; if this value == 127, use next 8 bytes).
				// [16 bits],
				// [64 bits],
				// = EXTRA LENGTH
				// [32 bits] : MASK
				// Length of data.

				// Minimum remaining bytes is 2, strictly speaking
				if (this.bufferLength < 2) {
					if (this.bufferLength == 0 && this.fragmentOpcode == -1)
						this.fragmentStart = null;
					return;
				}

				int data = 0; // offset of the payload in the buffer
				int dataLength; // length of data field
				{
					// The 7-bit length is literal for 0-125. 126 means a 16-bit big-endian length
					// follows; 127 means a 64-bit one.
					int l = (this.buffer[1] & 0x7f);
					data += 2;
					if (l == 126) {
						if (this.bufferLength < 4)
							return;
						// For example, bytes 0x01 0x00 give 256.
						dataLength = ((this.buffer[2] & 0xff) << 8) + (this.buffer[3] & 0xff);
						data += 2;
					} else if (l == 127) {
						if (this.bufferLength < 10)
							return;
						int qWord1 = ((this.buffer[2] & 0xff) << 24) + ((this.buffer[3] & 0xff) << 16) + ((this.buffer[4] & 0xff) << 8) + (this.buffer[5] & 0xff);
						int qWord2 = ((this.buffer[6] & 0xff) << 24) + ((this.buffer[7] & 0xff) << 16) + ((this.buffer[8] & 0xff) << 8) + (this.buffer[9] & 0xff);
						// The high word must be zero and the low word must be 0..maxPayloadSize.
						// For example, 0x00000000 0x00A00001 (10485761) is rejected.
						if (qWord1 != 0 || qWord2 < 0 || qWord2 > this.maxPayloadSize) {
							// This message is too big:
							throw new IllegalStateException("WebSocket message payload exceeded maximum size.");
						}
						dataLength = qWord2;
						data += 8;
					} else {
						dataLength = l;
					}
				}

				// The 4-byte mask key follows the extended length.
				boolean hasMask = (this.buffer[1] & 0x80) != 0;
				if (hasMask) {
					data += 4;
				}

				// Nothing is consumed until the whole frame is buffered. The header is parsed
				// again on the next feed.
				if (this.bufferLength < (data + dataLength))
					return;

				// The finally block removes the frame even on continue or on an exception.
				try {
					// At this point, we can be sure that we have a complete message in the input buffer.

					// Decode mask and payload :
					if (hasMask) {
						int maskOffset = data - 4; // mask is four bytes earlier in the buffer
						// Unmasks in place; payload byte i uses mask byte i % 4.
						for (int i = 0; i < dataLength; i++) {
							byte maskByte = this.buffer[maskOffset + (i % 4)];
							this.buffer[data + i] = (byte) (this.buffer[data + i] ^ maskByte);
						}
					}

					final byte[] payload = new byte[dataLength];
					System.arraycopy(this.buffer, data, payload, 0, dataLength);

					final int firstByte = this.buffer[0];
					final int flags = firstByte & 0xf0;
					final int opcode = firstByte & 0xf;

					// Control frames (opcodes 8-15) may arrive between fragments of a data
					// message. They are delivered at once and leave the fragment state untouched.
					if (isControlOpcode(opcode)) {
						if (!isFin(flags)) {
							throw new IllegalStateException("Control frames must not be fragmented.");
						}
						this.listener.onMessage(new WebSocketMessage(this.source, now, now, messageType(opcode, flags), payload));
						continue;
					}

					// Per-frame transforms run first, keyed on this frame's RSV1. Their output is
					// what accumulates.
					byte[] persistedPayload = applyExtensionsToPayload(flags, payload, this.frameExtensions);

					// The limit applies to the transformed size. The long cast keeps the sum from
					// overflowing.
					if ((long) this.fragments.size() + persistedPayload.length > this.maxPayloadSize) {
						// The assembled message is too big:
						throw new IllegalStateException("WebSocket message payload exceeded maximum size.");
					}

					this.fragments.write(persistedPayload, 0, persistedPayload.length);

					// From here on, FIN and the message flags come from the flags as left by the
					// per-frame transforms, not the raw byte.
					int persistedFlags = applyExtensionFlags(this.frameExtensions, flags);

					// Opcode 0 is a continuation. Any other opcode starts a message, and starting
					// a second one before FIN is an error.
					if (opcode != 0) {
						// If an opcode other than continuation has been specified, it must mark the start
						// of the payload being assembled:
						if (this.fragmentOpcode != -1) {
							throw new IllegalStateException("Fragmented frame not completed.");
						}
						this.fragmentOpcode = opcode;
						// Only the first frame's flags are kept for the message. Continuations
						// contribute only their FIN bit.
						this.fragmentFlags = persistedFlags;
					}

					if (isFin(persistedFlags)) {
						// We have a full message:
						if (this.fragmentOpcode == -1) {
							throw new IllegalStateException("No valid opcode provided.");
						}

						// Per-message transforms see the whole assembled payload and the first
						// frame's flags.
						byte[] inflatedMessage = applyExtensionsToPayload(this.fragmentFlags, this.fragments.toByteArray(), this.messageExtensions);
						this.fragmentFlags = applyExtensionFlags(this.messageExtensions, this.fragmentFlags);

						// Null when an earlier message already completed in this same feed.
						final Date start = (this.fragmentStart == null) ? now : this.fragmentStart;
						this.listener.onMessage(new WebSocketMessage(this.source, start, now, messageType(this.fragmentOpcode, this.fragmentFlags), inflatedMessage));

						// Complete a message:
						this.fragmentStart = null;
						this.fragments.reset();
						this.fragmentOpcode = -1;
						this.fragmentFlags = 0;
					}
				} finally {
					// Remove the frame from the input buffer:
					System.arraycopy(this.buffer, data + dataLength, this.buffer, 0, this.bufferLength - (data + dataLength));
					this.bufferLength -= data + dataLength;
				}
			}
		} catch (RuntimeException e) {
			// Any RuntimeException, from parsing, transforms or the listener, disables the parser
			// permanently and drops the buffer.
			log.warn("Error parsing WebSocket message", e);
			this.active = false;
			this.buffer = null;
			this.bufferLength = 0;
			this.listener.onClose();
		}
	}

	private static int applyExtensionFlags(FrameTransform[] ts, int flags) {
		for (FrameTransform ex : ts) {
			flags = ex.clearRsv1(flags);
		}
		return flags;
	}

	private static byte @NonNull [] applyExtensionsToPayload(int flags, byte @NonNull [] payload, FrameTransform[] ts) {
		for (FrameTransform ex : ts) {
			payload = ex.transform(isRsv1(flags), payload);
		}
		return payload;
	}

	private static boolean isFin(int flags) {
		return (flags & 0x80) != 0;
	}

	private static boolean isRsv1(int flags) {
		return (flags & 0x40) != 0;
	}

	/**
	 * Any of RSV1-RSV3 marks the payload as still encoded.
	 */
	private static boolean hasRsvBits(int flags) {
		return (flags & 0x70) != 0;
	}

	/**
	 * Opcodes 8-15 are control frames.
	 */
	private static boolean isControlOpcode(int opcode) {
		return (opcode & 0x8) != 0;
	}

	private static WebSocketMessage.@NonNull Type messageType(int opcode, int flags) {
		switch (opcode) {
			case 0:
				throw new IllegalStateException("Cannot get type for a continuation frame.");
			case 1:
				return hasRsvBits(flags) ? WebSocketMessage.Type.ENCODED_TEXT : WebSocketMessage.Type.TEXT;
			case 2:
				return hasRsvBits(flags) ? WebSocketMessage.Type.ENCODED_BINARY : WebSocketMessage.Type.BINARY;
			case 8:
				return WebSocketMessage.Type.CLOSE;
			case 9:
				return WebSocketMessage.Type.PING;
			case 10:
				return WebSocketMessage.Type.PONG;
			// Other data opcodes (3-7) map to UNKNOWN; other control opcodes (11-15) map to
			// UNKNOWN_CONTROL.
			default:
				if (isControlOpcode(opcode))
					return WebSocketMessage.Type.UNKNOWN_CONTROL;
				return WebSocketMessage.Type.UNKNOWN;
		}
	}

}
