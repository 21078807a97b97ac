/*
 * Reads one AMF response from a stream: after the header comes a wrapped value whose contents
 * become the name, then a mixed array holding the body, both returned as a ParsedResponse.
 */
package com.xk72.amf.response;

import com.elnera.AMFMixedArray;
import com.elnera.AMFWrappedValue;
import com.elnera.AmfDataInputStream;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class ResponseReader extends com.elnera.AMFDeserializer {
	public final ParsedResponse readResponse(InputStream stream) throws IOException {
		// The inherited input field is replaced on each call, so concurrent calls on one reader
		// would overwrite each other's stream.
		this.input = new AmfDataInputStream(stream);
		readHeader();
		AMFWrappedValue function = (AMFWrappedValue) readValue();
		// Both casts throw ClassCastException if the stream holds other value types in these
		// positions.
		AMFMixedArray response = (AMFMixedArray) readValue();
		return new ParsedResponse(function.getValue(), response);
	}

	// The stream may end inside the mixed array; keep what was read so far
	@Override
	protected final AMFMixedArray readMixedArray(AMFMixedArray response) throws IOException {
		try {
			return super.readMixedArray(response);
		} catch (EOFException exc) {
			return response;
		}
	}
}
