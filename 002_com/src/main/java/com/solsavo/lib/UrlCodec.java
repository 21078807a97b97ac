/*
 * Encodes with URLEncoder and then turns its '+' into "%20". Decoding first rewrites %uXXXX
 * escapes into percent-encoded bytes of the target charset and then runs URLDecoder. The overloads
 * that take a charset fall back to UTF-8 when the name is null or unsupported. UrlEncodedParser
 * catches the IllegalArgumentException thrown for bad escapes.
 */
package com.solsavo.lib;

import com.xk72.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public final class UrlCodec {

	/**
	 * Encodes a URL-unencoded value into a URL-encoded value.
	 *
	 * @param url The URL-unencoded value to encode into a URL-encoded value.
	 * @return A URL-encoded value.
	 */
	public static String encode(String url) {
		try {
			// URLEncoder writes spaces as '+', so "a b" would become "a+b"; here it becomes
			// "a%20b". A literal '+' is already encoded as %2B, so the replacement cannot touch
			// it.
			return StringUtil.replaceAll(URLEncoder.encode(url, "UTF-8"), "+", "%20");
		} catch(UnsupportedEncodingException uee) {
			// this should never happen, Java always supports UTF-8
			throw new RuntimeException(uee.getMessage());
		} catch(NoSuchMethodError nsme) {
			// The one-argument URLEncoder.encode uses the platform default charset and keeps '+'
			// for spaces.
			return URLEncoder.encode(url);
		}
	}

	public static String encode(String url, String charEncoding) {
		if(charEncoding != null) {
			try {
				return StringUtil.replaceAll(URLEncoder.encode(url, charEncoding), "+", "%20");
			} catch(UnsupportedEncodingException uee) {
				return encode(url);
			} catch(NoSuchMethodError nsme) {
				return URLEncoder.encode(url);
			}
		} else {
			return encode(url);
		}
	}

	public static String decode(String url) {
		try {
			return decodeWithUnicodeEscapes(url, "UTF-8");
		} catch(UnsupportedEncodingException uee) {
			// this should never happen, Java always supports UTF-8
			throw new RuntimeException(uee.getMessage());
		} catch(NoSuchMethodError nsme) {
			return URLDecoder.decode(url);
		}
	}

	public static String decode(String url, String charEncoding) {
		if(charEncoding != null) {
			try {
				return decodeWithUnicodeEscapes(url, charEncoding);
			} catch(UnsupportedEncodingException uee) {
				return decode(url);
			} catch(NoSuchMethodError nsme) {
				return URLDecoder.decode(url);
			}
		} else {
			return decode(url);
		}
	}

	private static String decodeWithUnicodeEscapes(String text, String charset) throws UnsupportedEncodingException {
		// Text without any %u escape goes straight to URLDecoder.
		int pos = text.indexOf("%u");
		if(pos == -1)
			return URLDecoder.decode(text, charset);

		int start = 0;
		int max = text.length();
		StringBuilder builder = new StringBuilder(text.length());
		char[] ucode = new char[1];

		while(pos != -1) {
			builder.append(text.substring(start, pos));

			if(pos + 6 > max) {
				throw new IllegalArgumentException("Truncated unicode escape: " + text.substring(pos));
			}

			try {
				ucode[0] = (char) Integer.parseInt(text.substring(pos + 2, pos + 6), 16);
				String str = new String(ucode);
				// A high surrogate directly followed by a %u low surrogate is joined into one code
				// point, so "%uD83D%uDE00" becomes "%F0%9F%98%80" in UTF-8. The extra 6 added to
				// pos makes start skip both escapes.
				if(Character.isHighSurrogate(ucode[0]) && pos + 12 <= max && text.startsWith("%u", pos + 6)) {
					char low = (char) Integer.parseInt(text.substring(pos + 8, pos + 12), 16);
					if(Character.isLowSurrogate(low)) {
						str += low;
						pos += 6;
					}
				}
				byte[] bytes = str.getBytes(charset);

				for(int i = 0, len = bytes.length; i < len; i++) {
					byte b = bytes[i];
					builder.append('%');
					// Each byte is written as two uppercase hex digits, so "%u00E9" in UTF-8
					// yields "%C3%A9". The 0xF masks discard the sign bits of negative bytes.
					char ch = Character.forDigit((b >> 4) & 0xF, 16);
					if(ch >= 97 && ch <= 122) { // 'a' <= char <= z'
						ch -= 32; // converts to upper case
					}
					builder.append(ch);
					ch = Character.forDigit(b & 0xF, 16);
					if(ch >= 97 && ch <= 122) {
						ch -= 32;
					}
					builder.append(ch);
				}

				start = pos + 6; // skip the uXXXX
				pos = text.indexOf("%u", pos + 1);
			} catch(NumberFormatException e) {
				throw new IllegalArgumentException("Invalid unicode escape: " + text.substring(pos + 2, pos + 6));
			}
		}

		builder.append(text.substring(start)); // rest of the text

		// Ordinary escapes and the bytes produced from %u escapes are decoded together here, so
		// multi-byte sequences that span them still combine.
		return URLDecoder.decode(builder.toString(), charset);
	}
}
