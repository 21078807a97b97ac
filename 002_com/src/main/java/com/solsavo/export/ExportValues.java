/*
 * Static helpers that convert between Java values and the strings used in exports. Formatters map
 * null to null and otherwise build a string. The int and long parsers return -1 or null for null,
 * empty or non-numeric input, and the address resolver returns null for null, empty or
 * unresolvable input. parseDate instead turns a bad date into an IOException.
 * containsInvalidXmlChar reports whether a string holds any code point that is not allowed in XML
 * text.
 */
package com.solsavo.export;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.time.format.DateTimeParseException;
import java.util.Date;

import lombok.SneakyThrows;

interface ExportValues {
	static boolean containsInvalidXmlChar(String s) {
		for (int i = 0, len = s.length(); i < len; ) {
			int c = s.codePointAt(i);
			// Advancing by the code point's char count checks a supplementary character, which
			// takes two chars, once as a whole.
			i += Character.charCount(c);
			// A code point is allowed when it is tab, LF or CR, or lies in 0x20–0xD7FF,
			// 0xE000–0xFFFD or 0x10000–0x10FFFF; for example 0x0B fails every test and returns
			// true, and lone surrogates fall outside every range.
			if (c != '\t' && c != '\n' && c != '\r' && (c < 32 || c > 0xd7ff) && (c < 0xe000 || c > 0xfffd)
					&& (c < 0x10000 || c > 0x10ffff)) {
				return true;
			}
		}
		return false;
	}

	static String formatAddress(InetAddress value) {
		return value == null ? null : value.toString();
	}

	static String formatDate(Date value) {
		return value == null ? null : IsoDates.toIsoString(value);
	}

	static String formatDateMillis(Date value) {
		return value == null ? null : Long.toString(value.getTime());
	}

	static String formatLongObject(Long value) {
		return value == null ? null : value.toString();
	}

	static String formatLongValue(Long value) {
		return value == null ? null : value.toString();
	}

	static String formatLong(long value) {
		return Long.toString(value);
	}

	static int parseIntOrMinusOne(String value) {
		if (value == null || value.length() == 0) {
			return -1;
		}
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException ignored) {
			return -1;
		}
	}

	static InetAddress resolveAddress(String value) {
		if (value == null || value.length() == 0) {
			return null;
		}
		try {
			return com.xk72.common.net.util.AddressUtils.fromString(value);
		} catch (UnknownHostException e) {
			return null;
		}
	}

	/**
	 * The checked IOException wrapping the DateTimeParseException escapes without a throws clause
	 * through Lombok's SneakyThrows.
	 */
	@SneakyThrows(IOException.class)
	static Date parseDate(String value) {
		if (value == null) {
			return null;
		}
		try {
			return IsoDates.parseIsoDate(value);
		} catch (DateTimeParseException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Because parseLongOrNull returns null for empty or non-numeric text, those inputs give null
	 * rather than an exception.
	 */
	static Date parseMillisDate(String value) {
		Long millis = parseLongOrNull(value);
		return millis == null ? null : new Date(millis);
	}

	static Long parseLongOrNull(String value) {
		if (value == null || value.length() == 0) {
			return null;
		}
		try {
			return Long.parseLong(value);
		} catch (NumberFormatException ignored) {
			return null;
		}
	}
}
