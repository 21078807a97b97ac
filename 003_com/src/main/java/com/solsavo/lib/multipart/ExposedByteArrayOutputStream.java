package com.solsavo.lib.multipart;

import java.io.ByteArrayOutputStream;

/** Adds a bit of access to ByteArrayOutputStream class. */
public final class ExposedByteArrayOutputStream extends ByteArrayOutputStream {

    /**
     * Exposes count and buffer so trailing bytes can be dropped without copying; only indexes
     * below count hold written data.
     */
    public final int getCount() { return count; }
    public final void setCount(int count) { this.count = count; }
    public final byte byteAt(int location) { return buf[location]; }
}
