/*
 * Holds a body's bytes together with a flag saying whether they are decoded.
 */
package com.solsavo.export;

final class EncodedBody {
	byte[] data;
	boolean decoded;

	EncodedBody(byte[] data, boolean decoded) {
		this.data = data;
		this.decoded = decoded;
	}
}
