/*
 * Turns extension header values into one negotiator per extension offer. A small hand-written
 * tokenizer splits each header string into tokens, each holding a name plus parameters. Tokens
 * from all headers are then mapped by name: permessage-deflate gets one negotiator, both
 * deflate-frame spellings share another, and any other name gets a third that receives the whole
 * token.
 */
package com.xk72.proxy.websocket;

import com.xk72.proxy.websocket.extensions.DeflateHandshakeNegotiator;
import com.xk72.proxy.websocket.extensions.PerMessageDeflateNegotiator;
import com.xk72.proxy.websocket.extensions.SingleDeflateNegotiator;

import java.util.ArrayList;
import java.util.List;

public final class WebSocketExtensionParser {

	private static final WebSocketExtensionFactory[] EMPTY = new WebSocketExtensionFactory[0];

	public static WebSocketExtensionFactory[] parseExtensions(String[] aExtensions) {
		// A null or empty input returns the shared empty array.
		if (aExtensions == null || aExtensions.length == 0)
			return EMPTY;

		List<ExtensionToken> tokens = new ArrayList<ExtensionToken>();
		for (String extension : aExtensions) {
			parseExtensionHeader(tokens, extension);
		}

		// There is one slot per token, and every branch below fills one, so the array ends up
		// full.
		WebSocketExtensionFactory[] factories = new WebSocketExtensionFactory[tokens.size()];
		int i = 0;
		for (ExtensionToken token : tokens) {
			if ("permessage-deflate".equals(token.name)) {
				factories[i++] = new PerMessageDeflateNegotiator(token.parameters);
			} else if ("deflate-frame".equals(token.name)) {
				factories[i++] = new SingleDeflateNegotiator(token.parameters);
			} else if ("x-webkit-deflate-frame".equals(token.name)) {
				factories[i++] = new SingleDeflateNegotiator(token.parameters);
			} else {
				factories[i++] = new DeflateHandshakeNegotiator(token);
			}
		}

		return factories;
	}

	/**
	 * ';' ends a name or parameter, ',' also closes the current token, and '=' splits a key from
	 * its value. For example, "permessage-deflate; client_max_window_bits, x" gives two tokens:
	 * permessage-deflate with {client_max_window_bits=null}, and x with no parameters.
	 */
	private static void parseExtensionHeader(List<ExtensionToken> aTokens, String aExtension) {
		ExtensionToken token = new ExtensionToken();
		String key = null;
		int s = 0;
		for (int i = 0; i < aExtension.length(); i++) {
			switch (aExtension.charAt(i)) {
			case ';': {
				String word = aExtension.substring(s, i).trim();
				s = i + 1;
				if (token.name == null) {
					token.name = word;
				} else if (key == null) {
					token.parameters.put(word, null);
				} else {
					token.parameters.put(key, word);
					key = null;
				}
				break;
			}
			case ',': {
				String word = aExtension.substring(s, i).trim();
				s = i + 1;

				if (token.name == null) {
					token.name = word;
				} else if (key == null) {
					token.parameters.put(word, null);
				} else {
					token.parameters.put(key, word);
					key = null;
				}

				aTokens.add(token);

				token = new ExtensionToken();

				break;
			}
			case '=': {
				String word = aExtension.substring(s, i).trim();
				s = i + 1;

				// An '=' before any name, or a second '=' inside one parameter, throws
				// IllegalStateException.
				if (token.name == null)
					throw new IllegalStateException();

				if (key == null) {
					key = word;
				} else {
					throw new IllegalStateException();
				}
				break;
			}
			}
		}

		// Text after the last separator is handled like a word before one. An empty remainder adds
		// nothing, so a trailing comma yields no extra empty token.
		String finalWord = aExtension.substring(s).trim();
		if (!finalWord.isEmpty()) {
			if (token.name == null) {
				token.name = finalWord;
			} else if (key == null) {
				token.parameters.put(finalWord, null);
			} else {
				token.parameters.put(key, finalWord);
			}

			aTokens.add(token);
		}
	}

}
