/*
 * Reads one named entry from an input stream by installing a fresh AmfDataInputStream as the
 * deserializer's input, reading the header, then reading two values in order: a wrapped name and a
 * mixed array. The two are paired into an Entry.
 */
package com.xk72.amf.reader;

import com.elnera.AmfDataInputStream;
import com.elnera.AMFMixedArray;
import com.elnera.AMFDeserializer;
import com.elnera.AMFWrappedValue;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class EntryReader extends AMFDeserializer {
    public final Entry readEntry(InputStream in) throws IOException {
        // Input is replaced on every call, so each readEntry starts from the stream it is given.
        input = new AmfDataInputStream(in);
        readHeader();
        // Both casts throw ClassCastException if the stream holds other value types in these two
        // positions.
        final AMFWrappedValue name = (AMFWrappedValue)(readValue());
        final AMFMixedArray value = (AMFMixedArray)(readValue());
        return new Entry(name.getValue(), value);
    }

    // a truncated stream yields the array read so far
    @Override
    protected final AMFMixedArray readMixedArray(AMFMixedArray root) throws IOException {
        try {
            return super.readMixedArray(root);
        }
        catch(EOFException e) {
            return root;
        }
    }
}
