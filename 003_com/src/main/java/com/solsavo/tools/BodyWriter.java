/*
 * Receives body bytes in chunks, followed by one finish call.
 */
package com.solsavo.tools;

import java.io.IOException;

abstract class BodyWriter {
    public abstract void finish() throws IOException;

    public abstract void write(byte[] data, int length) throws IOException;
}
