package com.elnera;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes AMF data; the numbers are big-endian, as DataOutputStream writes them.
 */
public class AmfOutputStream extends DataOutputStream {

	public AmfOutputStream(OutputStream out) {
		super(out);
	}

	/**
	 * Writes an XML document as a long string: a 4-byte length, then the UTF-8 bytes.
	 */
	public static void writeXml(String xml, AmfOutputStream out) throws IOException {
		final byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
		out.writeInt(bytes.length);
		out.write(bytes);
	}
}
