/*
 * Builds a form-urlencoded body from the entries the superclass collects, encoding names, values
 * and the final text in the same charset that the Content-Type names.
 */
package com.solsavo.lib;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * An application/x-www-form-urlencoded body: name=value pairs joined by '&amp;', each part
 * URL-encoded in the body charset.
 */
public final class UrlEncodedBody extends AbstractKeyValueBody {

	@Override
	public NameValuePair createEntry(final String name, final Object value) {
		return new NameValuePair(name, value);
	}

	@Override
	public String contentType() {
		return "application/x-www-form-urlencoded; charset=" + charset;
	}

	@Override
	public byte[] toBytes() throws IOException {
		final StringBuilder sb = new StringBuilder();
		for (final NameValuePair entry : entries) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(entry.getName(), charset));
			// A null value writes the bare name with no '=', so entries (a, null) and (b, "x y")
			// give "a&b=x+y".
			if (entry.getValue() != null) {
				sb.append('=').append(URLEncoder.encode(entry.getValue().toString(), charset));
			}
		}
		return sb.toString().getBytes(charset);
	}
}
