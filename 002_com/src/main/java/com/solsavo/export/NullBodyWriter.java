package com.solsavo.export;

/**
 * An XML exporter that writes no body content.
 */
public class NullBodyWriter extends XmlExporter {

    /**
     * Left empty on purpose: no body bytes are written, whatever their encoding or decoded state.
     */
    @Override
    protected final void writeBody(byte[] bytes, String contentEncoding, boolean decoded) {

    }

}
