/*
 * Turns WebSocket extension header values into one codec per extension offer. Each header is
 * scanned character by character into offers, each with a name and parameters. Each offer is then
 * mapped by name to a deflate codec or to a generic negotiator.
 */
package com.xk72.proxy.websocket;

import java.util.ArrayList;
import java.util.List;

public final class ExtensionParser {

	/**
	 * Shared result for absent or empty input; a zero-length array has no elements to change.
	 */
	private static final ExtensionCodecs[] EMPTY_EXTENSIONS = new ExtensionCodecs[0];

	public static ExtensionCodecs[] parseExtensions(String[] extensionHeaders) {
		if (extensionHeaders == null || extensionHeaders.length == 0) {
			// Return an empty array for no extensions.
			return EMPTY_EXTENSIONS;
		}

		final List<ExtensionOffer> headers = new ArrayList<>();
		for (String h : extensionHeaders) {
			// Offers from every header go into the one shared list.
			List<ExtensionOffer> collector = headers;

			// This is not quite an LL1 grammar - we require two tokens to understand whether
			// we've encountered a parameter name (thus 'paramName'), or a simple extension
			// (no parameters):
			ExtensionOffer currentOffer = new ExtensionOffer();
			String paramName = null;
			int start = 0;
			for (int i = 0; i < h.length(); i++) {
				// Example: "permessage-deflate; client_max_window_bits=10, x" gives the offer
				// permessage-deflate with client_max_window_bits=10, then the offer x with no
				// parameters.
				switch (h.charAt(i)) {
					case ',':
					case ';':
						final String s = h.substring(start, i).trim();
						start = i + 1;
						// A ',' or ';' closes a token. The first token is the name, a token after
						// '=' is that parameter's value, and any other token is a parameter with a
						// null value.
						if (currentOffer.name == null) {
							currentOffer.name = s;
						} else if (paramName == null) {
							currentOffer.parameters.put(s, null);
						} else {
							currentOffer.parameters.put(paramName, s);
							paramName = null;
						}
						// Only ',' ends an offer; ';' only separates parameters within it.
						if (h.charAt(i) == ',') {
							collector.add(currentOffer);
							currentOffer = new ExtensionOffer();
						}
						break;
					case '=':
						final String t = h.substring(start, i).trim();
						start = i + 1;
						if (currentOffer.name == null) {
							// An '=' before any name, or a second '=' with no separator in
							// between, is rejected with IllegalStateException.
							throw new IllegalStateException();
						} else if (paramName == null) {
							paramName = t;
						} else {
							throw new IllegalStateException();
						}
						break;
				}
			}
			final String t = h.substring(start).trim();
			// The open offer is added only if text remains after the last separator. For "a, b",
			// the offer b is added here.
			if (!t.isEmpty()) {
				if (currentOffer.name == null) {
					currentOffer.name = t;
				} else if (paramName == null) {
					currentOffer.parameters.put(t, null);
				} else {
					currentOffer.parameters.put(paramName, t);
				}
				collector.add(currentOffer);
			}
		}

		final ExtensionCodecs[] result = new ExtensionCodecs[headers.size()];
		int i = 0;
		for (ExtensionOffer e : headers) {
			// Unknown names still get an entry, so the result holds exactly one codec per offer,
			// in header order.
			if ("permessage-deflate".equals(e.name)) {
				result[i] = new com.xk72.proxy.websocket.extension.PerMessageDeflateExtension(e.parameters);
			} else if ("deflate-frame".equals(e.name)) {
				result[i] = new com.xk72.proxy.websocket.extension.NoContextTakeoverExtension(e.parameters);
			} else if ("x-webkit-deflate-frame".equals(e.name)) {
				// Same as deflate-frame:
				result[i] = new com.xk72.proxy.websocket.extension.NoContextTakeoverExtension(e.parameters);
			} else {
				result[i] = new com.xk72.proxy.websocket.extension.ExtensionNegotiator(e);
			}
			i++;
		}

		return result;
	}

}
