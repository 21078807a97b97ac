package com.solsavo.export;

/**
 * Exports sessions without request and response bodies.
 */
public class NullBodyWriter extends SessionXmlExporter {
    @Override
    protected final void writeBody(final byte[] content, final String charset, final boolean decoded) {
    	// Do nothing
    }
}
