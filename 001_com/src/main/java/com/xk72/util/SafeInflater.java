package com.xk72.util;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * An extended version of {@link Inflater}, works in the same way, but
 * also handles a {@link OutOfMemoryError} condition and throws a more
 * useful {@link DataFormatException}.
 */
public final class SafeInflater extends Inflater
{
    @Override
    public final int inflate(byte[] b, int off, int len) throws DataFormatException
    {
        try {
            return super.inflate(b, off, len);
        } catch (OutOfMemoryError e) {
            throw new DataFormatException("Possibly corrupt ZLIB compressed stream detected (caused out of memory condition while inflating)");
        }
    }

    /**
     * Both overloads are wrapped because callers may use either one.
     */
    @Override
    public final int inflate(byte[] b) throws DataFormatException
    {
        try {
            return super.inflate(b);
        } catch (OutOfMemoryError e) {
            throw new DataFormatException("Possibly corrupt ZLIB compressed stream detected (caused out of memory condition while inflating)");
        }
    }
}
