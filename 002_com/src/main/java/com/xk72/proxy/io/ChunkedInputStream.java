/*
 * Decodes an HTTP/1.1 chunked body read from the wrapped stream and returns only the payload
 * bytes. The decoder alternates between parsing a hex size line and copying that many bytes. A
 * zero size ends the body, and any trailer header lines that follow are parsed into Fields, which
 * getTrailers exposes. After the terminating chunk, or after a clean end of input while a size is
 * expected, every read returns -1. All reads share the position state, and the public read methods
 * are synchronized.
 */
package com.xk72.proxy.io;

import com.xk72.proxy.Fields;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class is used to read data that is received in "chunked" format -- as used
 * in HTTP 1.1.
 */
public final class ChunkedInputStream extends FilterInputStream {
    private boolean eof;
    private byte singleByte[] = new byte[1];
    /**
     * -1 means the next bytes are a size line, a positive value is the payload still to copy from
     * the current chunk, and 0 marks the terminating chunk.
     */
    private long chunkRemaining = -1;
    /**
     * Stays null until the terminating chunk has been read, and also when that chunk carries no
     * trailer lines.
     */
    private Fields trailers = null;

    public ChunkedInputStream(InputStream in) {
        super(in);
        eof = false;
    }

    public final synchronized int read() throws IOException {
        // Goes through the array read, so the single byte is also limited to the current chunk,
        // and it is masked to 0 to 255 so that it is not mistaken for -1.
        return read(singleByte, 0, 1) == 1 ? singleByte[0] & 255 : -1;
    }

    public final Fields getTrailers() {
        return trailers;
    }

    public final synchronized int read(byte[] buffer, int offset, int pRequested) throws IOException {
        if (eof)
            return -1;
        int requested = pRequested;

        // Read the size of the next chunk when none is pending
        if (chunkRemaining == -1) {
            try {
                chunkRemaining = readChunkSize(in);
            } catch (ParseException pe) {
                throw new IOException(pe.toString());
            } catch (EOFException eofe) {
                // Trailing EOFs -- that's OK...
                eof = true;
                return -1;
            }
        }

        if (chunkRemaining > 0) {
            // A caller asking for 100 bytes while 26 remain in the chunk gets at most 26, so the
            // next size line is never read as data.
            if (requested > chunkRemaining)
                requested = (int) chunkRemaining;
            int ret = in.read(buffer, offset, requested);
            if (ret == -1)
                throw new EOFException("Premature EOF encountered");
            chunkRemaining -= ret;
            // Once the chunk is used up, the CRLF after its data is dropped and the next call
            // parses a new size line.
            if (chunkRemaining == 0) {
                in.read();
                in.read(); // toss 2 separator's chars
                chunkRemaining = -1;
            }
            return ret;
        } else {
            // After a zero size, lines are read up to a blank line or end of input, and each is
            // turned into a trailer field.
            InputStream inStream = in;
            Fields newTrailers = new Fields();

            int ch;
            String line;
            String name = null;
            StringBuilder value = null;
            int colon;

            do {
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                while ((ch = inStream.read()) >= 0) {
                    if (ch == '\n')
                        break;
                    byteStream.write(ch); // Keep all chars up to \n
                }
                int length = byteStream.size();
                byte[] bytes = byteStream.toByteArray();
                if (length > 0 && bytes[length - 1] == '\r') // Toss \r from end
                    --length;
                // A null line means end of input with no bytes pending, and it ends the loop just
                // as a blank line does.
                line = ch < 0 && length == 0 ? null : new String(bytes, 0, length, "8859_1");

                if (line == null || line.isEmpty())
                    break;

                ch = line.charAt(0);
                // A line that starts with a space or tab continues the previous value, joined by
                // one space, for example "X: a" and then " b" give "a b".
                if ((ch == ' ' || ch == '\t') && name != null) { // Join after linear whitespace
                    value.append(' ').append(line.trim());
                } else {
                    if (name != null)
                        newTrailers.addField(name, value.toString());
                    // A line without a colon becomes a field name with an empty value.
                    if ((colon = line.indexOf(':')) < 0) {
                        name = line.trim();
                        value = new StringBuilder();
                    } else {
                        name = line.substring(0, colon).trim();
                        value = new StringBuilder(line.substring(colon + 1).trim());
                    }
                }

            } while (true);

            if (name != null)
                newTrailers.addField(name, value.toString());

            // A single trailer line such as "Expires: 0" sets trailers to a Fields with one entry.
            trailers = newTrailers.getFieldCount() > 0 ? newTrailers : null;

            eof = true;
            return -1;

        }
    }

    private static long readChunkSize(InputStream in) throws ParseException, IOException {
        // Holds up to 16 size characters, and a longer size makes the parse below fail.
        byte ch[] = new byte[16]; // Should be big enough
        long value = 0;
        int pos = 0;
        int b;
            /* Skip whitespace */
        while ((b = in.read()) > 0 && (b == ' ' || b == '\t'))
            ;
        if (b < 0)
            throw new EOFException("Premature EOF while reading chunk length");
            /* Get the bytes */
        ch[pos++] = (byte) b;
        // Reading stops at CR, LF, a space, a tab or ';', so for "1a;name=v\r\n" only "1a" is kept
        // and the extension is discarded below.
        while ((b = in.read()) > 0 && b != '\r' && b != '\n' && b != ' ' && b != '\t' && b != ';' && pos < ch.length)
            ch[pos++] = (byte) b;
            /* Skip whitespace following the length */
        while ((b == ' ' || b == '\t') && (b = in.read()) > 0)
            ;
            /* Discard ignored values/whatever */
        if (b == ';')
            while ((b = in.read()) > 0 && b != '\r' && b != '\n')
                ;
        if (b < 0)
            throw new EOFException("Premature EOF while reading chunk length");
        // The size line must end in LF or CRLF, and the hex text is then parsed, for example "1a"
        // gives 26. Anything else, or text that is not hex, raises ParseException, which read
        // turns into an IOException.
        if (b == '\n' || (b == '\r' && in.read() == '\n')) {
            try {
                value = Long.parseLong(new String(ch, 0, pos, "8859_1").trim(), 16);
            }
            catch (NumberFormatException e) {
                throw new ParseException("Didn't find valid chunk length: " + new String(ch, 0, pos, "8859_1"));
            }
        } else {
            throw new ParseException("Didn't find valid chunk length: " + new String(ch, 0, pos, "8859_1"));
        }
        return value;
    }

    public final synchronized long skip(long n) throws IOException {
        // Skips through the decoding read, at most 2048 bytes per call and never past the current
        // chunk, so callers may need to call it again.
        int len = (int) Math.min(n, 2048);
        int bytesRead = read(new byte[len], 0, len);
        return bytesRead > 0 ? bytesRead : 0;
    }

    public final synchronized int available() throws IOException {
        // Within a chunk, the count is capped at the payload left, so framing bytes are never
        // reported as data.
        if (eof)
            return 0;
        else if (chunkRemaining != -1)
            return (int) Math.min(chunkRemaining, in.available());
        else
            return in.available();
    }
}
