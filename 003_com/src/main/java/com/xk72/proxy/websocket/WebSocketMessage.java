/*
 * Holds one WebSocket message: its direction, its start and end times, its frame type and its raw
 * payload. getStringContent builds a display text once, choosing by type between strict UTF-8
 * text, a close code with its reason, and a hex dump capped at 500 characters.
 */
package com.xk72.proxy.websocket;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.Date;

import lombok.Data;
import lombok.Getter;

import org.eclipse.jdt.annotation.NonNull;

@Data
public class WebSocketMessage implements Serializable {

    static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final long serialVersionUID = 0L;
    private static final ThreadLocalDecoder DECODERS = new ThreadLocalDecoder();
    @NonNull
    private final Source source;
    @NonNull
    private final Date start;
    @NonNull
    private final Date end;
    @NonNull
    private final Type type;
    private final byte @NonNull [] content;
    /**
     * Cached display text; it is transient, so it is dropped on serialization and rebuilt on the
     * first later call.
     */
    private transient String stringContent;

    private static String decodeText(byte[] b) {
        // Falls back to a hex dump when the bytes can't be decoded
        CharsetDecoder decoder = DECODERS.get();
        // The decoder from DECODERS may have been used before, so reset clears any state left by
        // an earlier decode.
        decoder.reset();
        // REPORT makes bad bytes throw instead of being replaced, which sends binary-looking
        // payloads to the hex dump.
        decoder.onMalformedInput(CodingErrorAction.REPORT);
        decoder.onUnmappableCharacter(CodingErrorAction.REPORT);
        try {
            return decoder.decode(ByteBuffer.wrap(b)).toString();
        } catch (CharacterCodingException e) {
            return toHexDump(b);
        }
    }

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Writes two uppercase hex digits per byte and a space after every second byte. For example,
     * the bytes 01 02 03 give numSpaces 1 and len 7, so the result is "0102 03".
     */
    private static String toHexDump(byte[] b) {
        if (b == null) {
            return "";
        }
        final int maxHexDump = 250;
        final int maxLength = maxHexDump * 2;
        char[] chars;
        int numSpaces = (b.length - 1) / 2; // 250 bytes have 124 spaces in between
        int len = (b.length << 1) + numSpaces;
        // Any dump longer than 497 characters gets a fixed 500-slot array, and the last three
        // slots are kept for dots. For example, 200 bytes give len 499.
        if (len > maxLength - 3) {
            chars = new char[maxLength];
        } else {
            chars = new char[len];
        }
        int i = 0;
        for (int j = 0; j < b.length; j++) {
            chars[i++] = HEX_DIGITS[(b[j] >> 4) & 0xf];
            chars[i++] = HEX_DIGITS[b[j] & 0xf];

            if ((j + 1) % 2 == 0 && i < chars.length && i < maxLength - 3) {
                // Add a space every other byte, but not if this is the last
                // character.
                chars[i++] = ' ';
            }

            // Pairs of bytes fill 5 slots each, so i reaches exactly 497 and leaves exactly three
            // dots.
            if (i >= maxLength - 3) {
                break;
            }
        }
        // A truncated dump ends in dots
        while (i < chars.length) {
            chars[i++] = '.';
        }
        return new String(chars);
    }

    public WebSocketMessage(WebSocketMessage.@NonNull Source source, @NonNull Date start, @NonNull Date end, WebSocketMessage.@NonNull Type type, byte @NonNull [] content) {
        this.source = source;
        this.start = start;
        this.end = end;
        this.type = type;
        this.content = content;
    }

    /**
     * The text is computed once and cached without synchronization, so concurrent first calls may
     * each compute it.
     */
    public String getStringContent() {
        if (stringContent == null) {
            Type t = type;
            byte[] c = content;
            String s;
            // Null or empty content gives an empty string whatever the type.
            if (c == null || c.length == 0) {
                s = "";
            } else {
                switch (t) {
                    // BINARY, ENCODED_BINARY, PING, PONG and both unknown types get the hex dump.
                    default:
                        s = toHexDump(c);
                        break;
                    case TEXT:
                    case ENCODED_TEXT:
                        s = decodeText(c);
                        break;
                    case CLOSE:
                        // A close code needs two bytes, so a one-byte payload is dumped as hex.
                        if (c.length < 2) {
                            s = toHexDump(c);
                            break;
                        }
                        // The first two bytes form a big-endian code. For example, 03 E8 followed
                        // by "bye" renders as "(1000) bye". The reason is decoded leniently,
                        // unlike in decodeText.
                        int closeCode = ((((int) c[0]) & 0xFF) << 8) + (((int) c[1]) & 0xFF);
                        s = "(" + closeCode + ")" + ((c.length > 2) ? (" " + new String(c, 2, c.length - 2, UTF_8)) : "");
                        break;
                }
            }
            stringContent = s;
        }
        return stringContent;
    }

    public enum Source {
        SERVER,
        CLIENT
    }

    /**
     * Lombok generates getDisplayName and isControl.
     */
    @Getter
    public enum Type {
        TEXT("Text"),
        BINARY("Binary"),
        ENCODED_TEXT("Encoded Text"),
        ENCODED_BINARY("Encoded Binary"),
        PING("Ping", true),
        PONG("Pong", true),
        CLOSE("Close", true),
        UNKNOWN_CONTROL("Unknown Control", true),
        UNKNOWN("Unknown");

        private final String displayName;
        private final boolean control;

        Type(String aDisplayName) {
            this(aDisplayName, false);
        }

        /**
         * Only PING, PONG, CLOSE and UNKNOWN_CONTROL are control types. All others default to false.
         */
        Type(String aDisplayName, boolean aControl) {
            displayName = aDisplayName;
            control = aControl;
        }
    }
}
