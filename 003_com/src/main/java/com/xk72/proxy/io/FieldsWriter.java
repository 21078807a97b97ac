/*
 * Writes raw text and serialized header fields to the wrapped stream. HTTP/2 fields are first
 * converted to their HTTP form.
 */
package com.xk72.proxy.io;

import com.xk72.proxy.Fields;
import com.xk72.proxy.http2.Http2Fields;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FieldsWriter extends FilterOutputStream {
    public FieldsWriter(OutputStream out) {
        super(out);
    }

    public void writeString(String str) throws IOException {
        out.write(str.getBytes());
    }

    /**
     * The result pairs the fields that were actually serialized (after any conversion) with the
     * number of bytes written for them.
     */
    public FieldsAndCount writeFields(Fields fields, boolean countOnly) throws IOException {
        if (fields instanceof Http2Fields) {
            fields = ((Http2Fields) fields).toHttpFields();
        }
        byte[] ser = fields.toByteArray();
        out.write(ser);
        return new FieldsAndCount(fields, ser.length);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }

    public void noOp() {}
}
