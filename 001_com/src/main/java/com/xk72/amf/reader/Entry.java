/*
 * Pairs a name with an AMF mixed array read from a stream; toString renders them as the name, a
 * colon and space, then the value.
 */
package com.xk72.amf.reader;

import com.elnera.AMFMixedArray;

public final class Entry {
    private final String name;
    private final AMFMixedArray value;

    public Entry(String name, AMFMixedArray value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public final String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append(name);
        sb.append(": ");
        sb.append(value);
        return sb.toString();
    }
}
