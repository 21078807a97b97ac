/*
 * Writes HTTP request headers to the wrapped stream. When writeFields gets HTTP/2 fields, it first
 * rebuilds them as HTTP/1.1: the version in the first line is rewritten, the :authority value
 * becomes Host, and Cookie and HTTP/2-only fields are dropped. Cookies are then copied across as a
 * set. The WriteResult it returns holds the fields actually sent and their byte length.
 */
package com.xk72.proxy.io;

import com.xk72.proxy.Fields;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.http2.Http2Fields;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class HttpRequestWriter
    extends FilterOutputStream
{

    public HttpRequestWriter(OutputStream out) {
        super(out);
    }

    public void writeString(String s)
        throws IOException
    {
        // getBytes() without an argument encodes with the platform default charset.
        out.write(s.getBytes());
    }

    public WriteResult writeFields(Fields fields, boolean allowHttp2)
        throws IOException
    {
        Fields write = fields;
        if (fields instanceof Http2Fields) {
            write = new HttpFields();
            ((HttpFields) write).setFirstLine(((Http2Fields) fields).getFirstLine().replace("HTTP/2.0", "HTTP/1.1"));
            write.setHost(fields.getField(":authority"));
            for (int i = 0, n = fields.getFieldCount(); i < n; i++) {
                String name = fields.getFieldName(i);
                String value = fields.getFieldValue(i);
                // Host and Cookie are skipped because they are set on their own from :authority
                // and getCookies, so copying them here would duplicate them.
                if (!Http2Fields.isHttp2OnlyField(name) && !"Host".equalsIgnoreCase(name) && !"Cookie".equalsIgnoreCase(name))
                    write.addField(name, value);
            }
            write.setCookies(fields.getCookies());
        }

        // The reported byte count is this serialized length, so it matches what reached the
        // stream.
        byte[] buffer = write.toByteArray();
        out.write(buffer);
        return new WriteResult(write, buffer.length);
    }

    @Override
    public void write(byte[] buffer, int offset, int length)
        throws IOException
    {
        // Passes the whole range in one call instead of FilterOutputStream's byte-by-byte loop.
        out.write(buffer, offset, length);
    }

    public void reset() {
    }

}
