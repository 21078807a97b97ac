/*
 * Holds one WebSocket message, with its source, start and end times, type and raw payload, plus a
 * cached text form for display. getStringContent chooses the form by type. Text kinds are strictly
 * decoded as UTF-8 and fall back to a hex dump. Close frames show the two-byte status code and any
 * reason. Every other kind is shown as hex.
 */
package com.xk72.proxy.websocket;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.Date;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.eclipse.jdt.annotation.NonNull;

@Getter
@EqualsAndHashCode
@ToString
public class WebSocketMessage implements Serializable {

	private static final long serialVersionUID = 0L;

	static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * Charset decoders keep state and must not be shared across threads, so one is held per thread
	 * and reset before each use.
	 */
	private static final DecoderThreadLocal decoderHolder = new DecoderThreadLocal();

	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	private static String decodeText(byte[] aContent) {
		CharsetDecoder decoder = decoderHolder.get();
		decoder.reset();
		// REPORT makes bad UTF-8 throw instead of being replaced, which sends the content to the
		// hex fallback.
		decoder.onMalformedInput(CodingErrorAction.REPORT);
		decoder.onUnmappableCharacter(CodingErrorAction.REPORT);
		try {
			return decoder.decode(ByteBuffer.wrap(aContent)).toString();
		} catch (CharacterCodingException ex) {
			return toHexDump(aContent);
		}
	}

	private static String toHexDump(byte[] aContent) {
		if (aContent == null)
			return "";

		// Two hex digits per byte plus a space after every second byte except the last. For
		// example, 5 bytes give 10 + 2 = 12 chars, and 0 bytes give 0 because -1 / 2 truncates to
		// 0.
		int builderSize = (aContent.length << 1) + ((aContent.length - 1) / 2);
		char[] chars;
		// Dumps are capped at 500 chars. Once 497 chars are written the loop stops, and the tail
		// is padded with dots to show the cut.
		if (builderSize > 497) {
			chars = new char[500];
		} else {
			chars = new char[builderSize];
		}

		int j = 0;
		for (int i = 0; i < aContent.length; i++) {
			chars[j++] = HEX_DIGITS[(aContent[i] >> 4) & 0x0F];
			chars[j++] = HEX_DIGITS[aContent[i] & 0x0F];

			if ((i + 1) % 2 == 0) {
				if (j < chars.length && j < 497) {
					chars[j++] = ' ';
				}
			}

			if (j >= 497)
				break;
		}

		while (j < chars.length) {
			chars[j++] = '.';
		}

		return new String(chars);
	}

	private final @NonNull WebSocketMessage$Source source;
	private final @NonNull Date start;
	private final @NonNull Date end;
	private final @NonNull WebSocketMessage$Type type;
	private final byte @NonNull [] content;
	@Setter
	private transient String stringContent;

	public String getStringContent() {
		if (stringContent == null) {
			WebSocketMessage$Type type = this.type;
			byte[] content = this.content;
			String stringContent;
			// Null or empty content shows as an empty string whatever the type.
			if (content == null || content.length == 0) {
				stringContent = "";
			} else {
				switch (type) {
				case BINARY:
				case ENCODED_BINARY:
				case PING:
				case PONG:
				case UNKNOWN:
				case UNKNOWN_CONTROL:
				default:
					stringContent = toHexDump(content);
					break;
				case TEXT:
				case ENCODED_TEXT:
					stringContent = decodeText(content);
					break;
				case CLOSE:
					if (content.length < 2) {
						stringContent = toHexDump(content);
						break;
					}
					// The status code is big-endian, so bytes 0x03 0xE8 give (1000). Any remaining
					// bytes are decoded leniently as UTF-8 and shown after a space.
					int statusCode = ((content[0] & 0xFF) << 8) + (content[1] & 0xFF);
					stringContent = "(" + statusCode + ")" +
							(content.length > 2 ? " " + new String(content, 2, (content.length - 2), UTF8) : "");
				}
			}

			// The result is cached, so later calls skip decoding.
			this.stringContent = stringContent;
		}

		return stringContent;
	}

	public WebSocketMessage(@NonNull WebSocketMessage$Source source, @NonNull Date start, @NonNull Date end, @NonNull WebSocketMessage$Type type,
			byte @NonNull [] content) {
		super();
		this.source = source;
		this.start = start;
		this.end = end;
		this.type = type;
		this.content = content;
	}

}
