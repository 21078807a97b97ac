package com.solsavo.lib;

import com.xk72.proxy.lib.ContentTypeUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * A text body sent with a given Content-Type; the text is encoded in the charset that the
 * Content-Type names, else in UTF-8.
 */
public final class TextBody implements BodyContent {
	private final String contentType;
	private final String text;

	public TextBody(final String contentType, final String text) {
		this.contentType = contentType;
		this.text = text;
	}

	@Override
	public String contentType() {
		return contentType;
	}

	@Override
	public byte[] toBytes() throws IOException {
		final String charset = ContentTypeUtils.parseCharset(contentType);
		return charset == null || charset.isEmpty() ? text.getBytes(StandardCharsets.UTF_8) : text.getBytes(charset);
	}
}
