/*
 * Inflater whose two array-based inflate overloads turn an OutOfMemoryError into
 * DataFormatException, so callers handle a stream that exhausts memory by the same path as any
 * corrupt compressed data. Everything else is inherited unchanged.
 */
package com.xk72.util;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public final class SafeInflater extends Inflater {

    @Override
    public int inflate(byte[] b, int off, int len) throws DataFormatException {
        try {
            return super.inflate(b, off, len);
        } catch (OutOfMemoryError e) {
            throw new DataFormatException("Possibly corrupt ZLIB compressed stream detected (caused out of memory condition while inflating)");
        }
    }

    @Override
    public int inflate(byte[] b) throws DataFormatException {
        try {
            return super.inflate(b);
        } catch (OutOfMemoryError e) {
            throw new DataFormatException("Possibly corrupt ZLIB compressed stream detected (caused out of memory condition while inflating)");
        }
    }
}
