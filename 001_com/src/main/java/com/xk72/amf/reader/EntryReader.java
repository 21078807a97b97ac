package com.xk72.amf.reader;

import com.xk72.amf.AMFDataInput;
import com.xk72.amf.AMFMixedArray;
import com.xk72.amf.AMFReader;
import com.xk72.amf.AMFString;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class EntryReader extends AMFReader {
    public final Entry readEntry(InputStream in) throws IOException {
        // Each call replaces the inherited input, so one reader instance must not read two streams
        // at once.
        input = new AMFDataInput(in);
        readHeader();
        // The casts throw ClassCastException unless the stream holds a string followed by a mixed
        // array.
        final AMFString name = (AMFString)(readValue());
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
