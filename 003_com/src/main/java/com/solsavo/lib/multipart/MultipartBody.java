/*
 * Serializes the name/value entries held by the base class, each of which must be a MultipartPart,
 * into a multipart/form-data body, and reports the matching Content-Type. The boundary is copied
 * from a parser, set directly, or generated once on first use, so contentType and toBytes always
 * use the same delimiter.
 */
package com.solsavo.lib.multipart;

import com.solsavo.lib.AbstractKeyValueBody;
import com.solsavo.lib.NameValuePair;
import com.xk72.proxy.lib.ContentTypeUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.Charset;

/**
 * HTTP multipart POST body, as submitted by the standard HTML file upload form encoding.
 */
public final class MultipartBody extends AbstractKeyValueBody {

    /**
     * Stays null until it is set or generated; after that the same value is reused for every call.
     */
    private String boundary;

    public MultipartBody() {
    }

    /**
     * Keeps the parsed boundary and the part order, so serializing again reuses the same
     * delimiter.
     */
    public MultipartBody(MultipartParser multipartParser) {
        this.boundary = multipartParser.getBoundary();
        for (MultipartPart part : multipartParser.getParts()) {
            addEntry(part);
        }
    }

    private String generateBoundary() {
        if (boundary == null) {
            // A timestamp plus a random number up to a million; the result is not checked against
            // the part contents.
            boundary = "charles-multipart" + System.currentTimeMillis() + "-" + Math.round(Math.random() * 1000000);
        }
        return boundary;
    }

    public final void setBoundary(String boundary) {
        this.boundary = boundary;
    }

    @Override
    public final String contentType() {
        return "multipart/form-data; boundary=" + generateBoundary();
    }

    @Override
    public final byte[] toBytes() throws IOException {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        // charset is the body encoding inherited from the base class; closing the PrintStream at
        // the end of the try block flushes it into bout before toByteArray runs.
        try (PrintStream pout = new PrintStream(bout, false, charset)) {
            for (NameValuePair entry1 : entries) {
                MultipartPart multipartPart = (MultipartPart) entry1;
                // Parts with a null value produce no output at all.
                if (multipartPart.getValue() != null) {
                    pout.print("--");
                    pout.print(generateBoundary());
                    pout.print("\r\n");

                    pout.print("Content-Disposition: form-data; name=\"");
                    pout.print(multipartPart.getName());
                    // The quote printed just below closes whichever attribute came last, the name
                    // or the filename.
                    if (multipartPart.getFilename() != null) {
                        pout.print("\"; filename=\"");
                        pout.print(multipartPart.getFilename());
                    }
                    pout.print("\"\r\n");
                    if (multipartPart.getContentType() != null) {
                        pout.print("Content-Type: ");
                        pout.print(multipartPart.getContentType());
                        pout.print("\r\n");
                    }
                    pout.print("\r\n");
                    // Byte arrays are copied verbatim; other values are encoded with the charset
                    // from the part's own Content-Type, or with the body charset if none is given.
                    if (multipartPart.getValue() instanceof byte[]) {
                        pout.write((byte[]) multipartPart.getValue());
                    } else {
                        String partCharset = ContentTypeUtils.parseCharset(multipartPart.getContentType());
                        if (partCharset == null || partCharset.isEmpty()) {
                            partCharset = charset;
                        }
                        pout.write(multipartPart.getValue().toString().getBytes(partCharset));
                    }
                    pout.print("\r\n");
                }
            }
            // The closing delimiter is written only when at least one part was written, so an
            // empty list gives an empty array.
            if (bout.size() > 0) {
                pout.print("--");
                pout.print(generateBoundary());
                pout.print("--\r\n");
            }
        }
        return bout.toByteArray();
    }

    @Override
    public final NameValuePair createEntry(String name, Object valueObject) {
        // Only strings are accepted; they are stored as bytes in the body charset, with no content
        // type and no filename.
        if (valueObject instanceof String) {
            Charset cs = Charset.forName(charset);
            return new MultipartPart(name, ((String) valueObject).getBytes(cs), null, null);
        } else {
            throw new IllegalArgumentException("value must be String");
        }
    }

}
