/*
 * A named form field whose value is raw bytes, with an optional content type and filename.
 * toString returns only the name.
 */
package com.solsavo.lib.multipart;

import com.solsavo.lib.NameValuePair;

import lombok.Getter;
import lombok.Setter;

public final class MultipartPart extends NameValuePair {

    @Getter @Setter
    private String contentType;
    @Getter @Setter
    private String filename;

    public MultipartPart(String name, byte[] value, String contentType, String filename) {
        super(name, value);
        this.contentType = contentType;
        this.filename = filename;
    }

    @Override
    public String toString() {
        return getName();
    }
}
