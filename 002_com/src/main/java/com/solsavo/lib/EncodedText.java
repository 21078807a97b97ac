/*
 * Keeps a string together with its bytes, which are encoded once when the object is built, using
 * the charset ContentTypes gives for the encoding name and passing UTF-8 as the default.
 */
package com.solsavo.lib;

import com.xk72.proxy.lib.ContentTypes;

public final class EncodedText implements EncodedContent {
	private String text;
	private byte[] encoded;

	public EncodedText(String text, String encoding) {
		this.text = text;
		encoded = ContentTypes.encodeWith(ContentTypes.getCharsetOrDefault(encoding, "UTF-8"), text);
	}

	@Override
	public final String getText() {
		return text;
	}

	@Override
	public final byte[] getEncoded() {
		return encoded;
	}
}
