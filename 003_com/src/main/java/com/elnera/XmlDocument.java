package com.elnera;

/**
 * Holds an XML text as an immutable string, reports the type "XML", and returns that raw text from
 * toString.
 */
public final class XmlDocument implements AMFReferable {
    private final String value;

    public XmlDocument(String value) {
        this.value = value;
    }

    @Override
    public final String getType() {
        return "XML";
    }

    public final String getValue() {
        return value;
    }

    @Override
    public final String toString() {
        return value;
    }
}
