/*
 * Splits query text into name/value pairs and decodes each part with UrlCodec in the given
 * charset. The pairs are split on '&', or on ';' when no '&' occurs. fromMessage takes the text
 * from the transaction query and the charset from the request header. toString rebuilds the text
 * with the same separator and charset. Lookups by position or by name read the parsed list.
 */
package com.solsavo.lib;

import com.solsavo.model.TransactionRecord;
import com.xk72.proxy.Fields;
import com.xk72.proxy.lib.ContentTypes;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

@Slf4j(topic = "com.solsavo.lib.URLEncodedParser")
public class UrlEncodedParser {
	@Getter
	private final List<UrlParameter> parameters = new ArrayList<>();
	private String charset;
	private char separator = '&';

	public static boolean isFormEncoded(Fields header) {
		String mimeType = ContentTypes.getMimeType(header);
		if (mimeType != null) {
			// Both the standard form type and the variant without "form" are accepted.
			if (mimeType.equals("application/x-www-form-urlencoded")
					|| mimeType.equals("application/x-www-urlencoded")) {
				return true;
			}
		}
		return false;
	}

	public static UrlEncodedParser fromMessage(TransactionRecord transaction) {
		String payload = transaction.getQuery();
		if (payload == null) {
			// A missing query parses as empty text and gives no parameters.
			payload = "";
		}

		String charset = null;
		Fields reqHeader = transaction.getRequestHeader();
		if (reqHeader != null) {
			charset = ContentTypes.getCharset(reqHeader);
		}

		return new UrlEncodedParser(payload, charset);
	}

	public UrlEncodedParser() {}

	public UrlEncodedParser(String strURLEncoded, String charset) {
		this.charset = charset;

		int nameMark = 0;
		int index = strURLEncoded.indexOf(separator);
		// ';' is used only if no '&' appears anywhere. In "a=1;b=2&c=3" the pairs are "a" with
		// value "1;b=2" and "c" with value "3".
		if (index == -1 && (index = strURLEncoded.indexOf(';')) != -1) {
			separator = ';';
		}
		if (index == -1) {
			// no separator, so the whole string is a single pair
			index = strURLEncoded.length();
		}
		// Tracing "x=1&&y" gives the pairs "x=1", an empty segment that is skipped, and "y" with a
		// null value.
		while (nameMark < strURLEncoded.length()) {
			String nvPair = strURLEncoded.substring(nameMark, index);
			int equalsIndex = nvPair.indexOf('=');

			if (equalsIndex != -1) {
				// Names are trimmed but values are not, so "a = b" gives name "a" and value " b".
				String name = nvPair.substring(0, equalsIndex).trim();
				String value = nvPair.substring(equalsIndex + 1);
				try {
					parameters.add(new UrlParameter(UrlCodec.decode(name, charset), UrlCodec.decode(value, charset)));
				} catch(IllegalArgumentException e) {
					log.warn("URLEncodedParser: " + e, e);
					parameters.add(new UrlParameter(name, value));
				}
			} else {
				String name = nvPair.trim();
				if (name.length() > 0) {
					try {
						parameters.add(new UrlParameter(UrlCodec.decode(name, charset), null));
					} catch(IllegalArgumentException e) {
						log.warn("URLEncodedParser: " + e, e);
						parameters.add(new UrlParameter(name, null));
					}
				}
			}

			nameMark = index + 1;

			index = strURLEncoded.indexOf(separator, nameMark);
			if (index == -1) { // Set to end of string
				index = strURLEncoded.length();
			}
		}
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();

		for (int i = 0, len = parameters.size(); i < len; i++) {
			UrlParameter pair = parameters.get(i);

			if(result.length() > 0) {
				result.append(separator);
			}
			// A null value is written as "name=", so "y" comes back as "y=". Spaces are re-encoded
			// as %20, so the output text can differ from the input text.
			if(pair.getName() != null) {
				result.append(UrlCodec.encode(pair.getName(), charset));
				result.append('=');
				if(pair.getValue() != null) {
					result.append(UrlCodec.encode(pair.getValue(), charset));
				}
			}
		}
		return result.toString();
	}

	public final UrlParameter getPair(int index) {
		return parameters.get(index);
	}

	public final String getNameAt(int index) {
		return getPair(index).getName();
	}

	public final String getValueAt(int index) {
		return getPair(index).getValue();
	}

	public final String getValue(String name) {
		for (int i = 0, len = parameters.size(); i < len; i++) {
			UrlParameter pair = parameters.get(i);
			// The first pair with a matching name wins. The result is null both when the name is
			// absent and when it was written without '='.
			if (pair.getName().equals(name)) {
				return pair.getValue();
			}
		}
		return null;
	}

	public final int size() {
		return parameters.size();
	}
}
