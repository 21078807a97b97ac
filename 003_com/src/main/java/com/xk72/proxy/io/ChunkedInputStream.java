package com.xk72.proxy.io;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes chunked transfer coding and returns only chunk data.
 */
public final class ChunkedInputStream extends FilterInputStream {
    private byte[] oneByte = new byte[1];
    /**
     * -1 means the next chunk-size line has not been read yet.
     */
    private long chunkRemaining = -1L;
    private boolean eof = false;

    public ChunkedInputStream(InputStream in) {
        super(in);
    }

    @Override
    public final synchronized int read() throws IOException {
        if (read(oneByte, 0, 1) == 1) {
            return oneByte[0] & 0xFF;
        } else {
            return -1;
        }
    }

    @Override
    public final synchronized int read(byte[] b, int off, int len) throws IOException {
        if (eof) {
            return -1;
        }
        if (chunkRemaining == -1L) {
            try {
                chunkRemaining = readChunkSize(in);
            } catch (ParseException e) {
                throw new IOException(e.toString());
            } catch (EOFException e) {
                eof = true;
                return -1;
            }
        }
        // A zero-size chunk marks the end, so every later read returns -1.
        if (chunkRemaining > 0L) {
            // Shorten the request if it's asking for more than the current chunk has left:
            if (len > chunkRemaining) {
                len = (int) chunkRemaining;
            }

            // Copy the data into the requested buffer:
            int nRead;
            if ((nRead = in.read(b, off, len)) == -1) {
                throw new EOFException("Premature EOF encountered");
            }

            // Decrement the amount of chunk left to read; once finished, skip the trailing CRLF and reset the chunk marker:
            if ((chunkRemaining -= nRead) == 0L) {
                in.read(); // CR
                in.read(); // LF
                chunkRemaining = -1L;
            }

            return nRead;
        } else {
            eof = true;
            return -1;
        }
    }

    private static long readChunkSize(InputStream in) throws ParseException, IOException {
        // Allows at most 16 hex digits. A longer size consumes a 17th character and then fails the
        // line-end check.
        final byte[] chunkLength = new byte[16];

        // Read any number of spaces or tab characters, then read a string until we hit end of line/file or a chunk
        // extension:
        int i = 0, c;
        while ((c = in.read()) > 0 && (c == ' ' || c == '\t'));
        if (c < 0) {
            throw new EOFException("Premature EOF while reading chunk length");
        } else {
            chunkLength[i++] = (byte) c;
        }
        while ((c = in.read()) > 0 &&
                (c != '\r' && c != '\n' && c != ' ' && c != '\t' && c != ';') &&
                (i < chunkLength.length)) {
            chunkLength[i++] = (byte) c;
        }

        // Read any following spaces:
        while ((c == ' ' || c == '\t') && (c = in.read()) > 0);

        // If we found an optional extension, read through to the end of the line:
        if (c == ';') {
            while ((c = in.read()) > 0 && (c != '\r' && c != '\n'));
        }

        // If we didn't find the end of the line, this is a problem:
        if (c < 0) {
            throw new EOFException("Premature EOF while reading chunk length");
        }
        else if (c != '\n' && (c != '\r' || in.read() != '\n')) {
            throw new ParseException("Didn't find valid chunk length: " + new String(chunkLength, 0, i, "8859_1"));
        }

        // We've read the chunk length as a hex string, parse it here:
        try {
            return Long.parseLong(new String(chunkLength, 0, i, "8859_1").trim(), 16);
        } catch (NumberFormatException e) {
            throw new ParseException("Didn't find valid chunk length: " + new String(chunkLength, 0, i, "8859_1"));
        }
    }

    @Override
    public final synchronized long skip(long n) throws IOException {
        // Reads at most what is left of one chunk, so it may skip fewer than n bytes.
        final byte[] buf = new byte[(int) n];
        final int charsRead;
        if ((charsRead = read(buf, 0, buf.length)) > 0) {
            return charsRead;
        } else {
            return 0L;
        }
    }

    @Override
    public final synchronized int available() throws IOException {
        if (eof)
            return 0;
        else if (chunkRemaining != -1L)
            return (int) chunkRemaining + in.available();
        else
            return in.available();
    }
}
