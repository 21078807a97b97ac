/*
 * Decodes LZW data lazily as it is read. The constructor checks the two magic bytes and the flags
 * byte and seeds the dictionary. Each read pops bytes from a stack that decodeNext refills one
 * code at a time. readCode pulls variable-width codes from a bit buffer, and skipGroup drops group
 * padding when the width changes. The dictionary tables, stack and bit state carry over between
 * calls, so the stream can only be consumed in order.
 */
package com.xk72.proxy.io;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes the "compress" content encoding: the LZW format of the Unix compress program (magic
 * 0x1F 0x9D, a flags byte giving the largest code width and block mode, then codes of 9 bits and
 * up, packed least significant bit first).
 */
public final class UnixCompressInputStream extends FilterInputStream {

    /**
     * In block mode this code resets the dictionary, which is why new entries then start at 257
     * instead of 256.
     */
    private static final int CLEAR = 256;

    private final int maxBits;
    private final boolean blockMode;
    private final int[] prefix;
    private final byte[] suffix;
    private final byte[] stack;

    private int codeBits = 9;
    private int nextCode;
    private int oldCode = -1;
    private byte firstByte;
    private int stackTop = 0;

    private int bitBuffer = 0;
    private int bitCount = 0;
    /** Codes are read in groups of codeBits bytes; this counts codes read in the current group. */
    private int groupCodes = 0;
    private boolean eof = false;

    public UnixCompressInputStream(InputStream in) throws IOException {
        super(in);
        if (in.read() != 0x1F || in.read() != 0x9D) {
            throw new IOException("Not in compress format");
        }
        final int flags = in.read();
        if (flags < 0) {
            throw new EOFException("No header bytes for compress stream");
        }
        maxBits = flags & 0x1F;
        blockMode = (flags & 0x80) != 0;
        if (maxBits < 9 || maxBits > 16) {
            throw new IOException("Unsupported compress code width " + maxBits);
        }
        // Each table has one slot per code the widest width allows; for example, maxBits 16 gives
        // 65536 slots.
        prefix = new int[1 << maxBits];
        suffix = new byte[1 << maxBits];
        stack = new byte[1 << maxBits];
        // Codes 0 to 255 stand for their own byte, and the chain walk in decodeNext stops at them.
        for (int i = 0; i < 256; i++) {
            suffix[i] = (byte) i;
        }
        nextCode = blockMode ? 257 : 256;
    }

    @Override
    public int read() throws IOException {
        final byte[] b = new byte[1];
        return read(b, 0, 1) == -1 ? -1 : b[0] & 0xFF;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int n = 0;
        while (n < len) {
            if (stackTop == 0 && !decodeNext()) {
                break;
            }
            // A code's bytes are pushed last-first, so popping the stack returns them in their
            // original order.
            b[off + n++] = stack[--stackTop];
        }
        // -1 is returned only when nothing could be decoded for a positive len; a len of 0 returns
        // 0.
        return n == 0 && len > 0 ? -1 : n;
    }

    @Override
    public long skip(long n) throws IOException {
        long skipped = 0;
        while (skipped < n && read() != -1) {
            skipped++;
        }
        return skipped;
    }

    @Override
    public int available() {
        // Counts only bytes already decoded; more may follow from input not yet read.
        return stackTop;
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    /**
     * Reads one code and pushes the bytes it stands for onto the stack (in reverse).
     */
    private boolean decodeNext() throws IOException {
        while (true) {
            final int code = readCode();
            if (code < 0) {
                return false;
            }
            if (blockMode && code == CLEAR) {
                // start again with 9-bit codes, after skipping the rest of the current group
                skipGroup();
                codeBits = 9;
                nextCode = 257;
                oldCode = -1;
                continue;
            }
            // The first code after the header or a clear must be a literal byte; it has no
            // predecessor to form a new entry with.
            if (oldCode == -1) {
                if (code >= 256) {
                    throw new IOException("Corrupt compress data");
                }
                firstByte = (byte) code;
                oldCode = code;
                stack[stackTop++] = firstByte;
                return true;
            }
            int c = code;
            // A code equal to nextCode is the entry about to be made: the previous string followed
            // by its own first byte. For example, with oldCode 65 ('A') and code 257, firstByte
            // 'A' is pushed, then the chain of 65, so "AA" comes out.
            if (c >= nextCode) {
                if (c > nextCode) {
                    throw new IOException("Corrupt compress data");
                }
                stack[stackTop++] = firstByte;
                c = oldCode;
            }
            while (c >= 256) {
                stack[stackTop++] = suffix[c];
                c = prefix[c];
            }
            firstByte = suffix[c];
            stack[stackTop++] = firstByte;
            // Once the table is full, no entries are added and the width stays at maxBits.
            if (nextCode < (1 << maxBits)) {
                prefix[nextCode] = oldCode;
                suffix[nextCode] = firstByte;
                nextCode++;
                // The width grows when the next entry needs another bit; for example, nextCode
                // reaching 512 moves from 9 to 10 bits. The rest of the current group is padding
                // and must be skipped first.
                if (nextCode >= (1 << codeBits) && codeBits < maxBits) {
                    skipGroup();
                    codeBits++;
                }
            }
            oldCode = code;
            return true;
        }
    }

    private int readCode() throws IOException {
        if (eof) {
            return -1;
        }
        while (bitCount < codeBits) {
            final int b = in.read();
            if (b < 0) {
                eof = true;
                return -1;
            }
            // Codes are packed least significant bit first, so each new byte goes above the bits
            // already held.
            bitBuffer |= b << bitCount;
            bitCount += 8;
        }
        final int code = bitBuffer & ((1 << codeBits) - 1);
        bitBuffer >>>= codeBits;
        bitCount -= codeBits;
        groupCodes = (groupCodes + 1) % 8;
        return code;
    }

    /**
     * compress writes codes in groups of eight; when the code width changes, the rest of the
     * current group is padding.
     */
    private void skipGroup() throws IOException {
        if (groupCodes != 0) {
            // Bits left in the group, minus those already buffered. For example, after 3 nine-bit
            // codes, 4 bytes have been read and 5 bits remain, so 5*9-5 = 40 bits (5 bytes) are
            // dropped.
            final int padBits = (8 - groupCodes) * codeBits - bitCount;
            bitBuffer = 0;
            bitCount = 0;
            for (int i = 0; i < padBits / 8; i++) {
                if (in.read() < 0) {
                    eof = true;
                    break;
                }
            }
            groupCodes = 0;
        } else {
            // At a group boundary, any leftover bits are discarded so the next code starts on a
            // byte boundary.
            bitBuffer = 0;
            bitCount = 0;
        }
    }
}
