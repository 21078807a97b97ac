package com.solsavo.export;

/**
 * XML exporter that writes no message bodies.
 */
public class NullBodyHandler extends XmlSessionExporter {

    /**
     * Left empty so that no body bytes of any message reach the XML output.
     */
    @Override
    protected final void writeBody(byte[] body, String label, boolean flag) {
    }
}
