/*
 * Sorts HTTP content types into XML, JSON, JavaScript, text and binary, reads the media type and
 * charset from a Fields header set, and converts between bytes and strings. To find a charset,
 * sniffCharset tries the Content-Type charset parameter first, then byte order marks, then an HTML
 * meta tag or XML declaration, and finally UTF-8 for text types. detectCharsetWithin passes that
 * result to decodeRange, which decodes as ISO-8859-1 when the name is null or unknown. The only
 * shared state is the static MimeTypes detector, used to guess a media type from a file name, and
 * the fixed set of extra text types.
 */
package com.xk72.proxy.lib;

import com.xk72.common.util.RegexUtils;
import com.xk72.proxy.Fields;
import com.xk72.util.MimeTypes;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public final class ContentTypeUtils {

	public static boolean isXml(String contentType) {
		if (null != contentType) {
			// Plain substring checks, so parameters need not be stripped: "image/svg+xml" and
			// "application/xml; charset=utf-8" both match.
			if (contentType.equals("text/xml") || contentType.equals("application/xml") || contentType.indexOf("/xml") != -1 || contentType.indexOf("+xml") != -1)
				return true;
		}
		return false;
	}

	public static boolean isJson(String contentType) {
		if (null != contentType) {
			// The exact and suffix checks fail on "application/json; charset=utf-8", so callers
			// should pass a media type already run through stripParameters.
			if (contentType.equals("text/json") || contentType.equals("application/json") || contentType.equals("application/x-json") || contentType.startsWith("application/json+") || contentType.endsWith("+json"))
				return true;
		}
		return false;
	}

	public static boolean isJavaScript(String contentType) {
		// JSON counts as JavaScript, so isText also accepts every type that isJson accepts.
		if (isJson(contentType))
			return true;
		if (null != contentType) {
			if (contentType.equals("application/x-javascript") || contentType.equals("application/javascript") || contentType.equals("text/javascript"))
				return true;
		}
		return false;
	}

	/** MIME types that should be treated as text despite not starting with "text/". */
	private static final Set<String> textMimeTypes = Set.of(
		"application/x-www-form-urlencoded",
		"application/yaml",
		"application/x-yaml",
		"application/toml",
		"application/x-toml",
		"application/csv",
		"application/graphql",
		"application/sql",
		"application/x-sh"
	);

	/**
	 * The checks are exact, prefix or suffix matches, so any parameters must be stripped first or
	 * the set lookup below misses.
	 */
	public static boolean isText(String contentType) {
		if (contentType == null)
			return false;

		if (contentType.startsWith("text/"))
			return true;

		if (isXml(contentType))
			return true;
		if (isJavaScript(contentType))
			return true;

		// +text suffix
		if (contentType.endsWith("+text"))
			return true;

		// Application MIME types that are actually text
		if (textMimeTypes.contains(contentType))
			return true;

		return false;
	}

	/**
	 * One detector instance is shared by getMediaTypeOrGuess and guessMimeType.
	 */
	private static MimeTypes mimeDetector = MimeTypes.getInstance();

	/**
	 * Only prefixes are tested, so trailing parameters do not matter here. Anything not listed
	 * returns false, so a type can be neither text nor binary.
	 */
	public static boolean isBinary(String contentType) {
		if (contentType == null)
			return false;

		if (contentType.startsWith("image/"))
			return true;
		if (contentType.startsWith("video/"))
			return true;
		if (contentType.startsWith("audio/"))
			return true;
		if (contentType.startsWith("font/"))
			return true;
		if (contentType.startsWith("application/x-shockwave-flash"))
			return true;
		if (contentType.startsWith("application/x-gzip") || contentType.startsWith("application/zip"))
			return true;
		if (contentType.startsWith("application/x-apple-diskimage"))
			return true;

		return false;
	}

	public static String getContentType(Fields headerFields) {
		return getContentType(headerFields, null);
	}

	/**
	 * The default is used only when headerFields itself is null. A header set without Content-Type
	 * returns whatever getField gives.
	 */
	public static String getContentType(Fields headerFields, String defaultContentType) {
		if (headerFields != null)
			return headerFields.getField("Content-Type");
		return defaultContentType;
	}

	/**
	 * Example: " text/html ; charset=utf-8" gives "text/html", cut at the first semicolon and
	 * trimmed.
	 */
	public static String stripParameters(String contentType) {
		if (contentType != null) {
			int i;
			if ((i = contentType.indexOf(";")) != -1)
				return contentType.substring(0, i).trim();
			else
				return contentType.trim();
		} else {
			return null;
		}
	}

	public static String getMediaType(Fields headerFields) {
		return stripParameters(getContentType(headerFields));
	}

	/**
	 * A header type other than octet-stream or text/plain wins outright. For a generic header with
	 * filename "a.png", the guess from the name is returned. If the guess is itself octet-stream,
	 * the generic header is kept. With ignoreGuesses set, the header value is returned even if it
	 * is generic or null.
	 */
	public static String getMediaTypeOrGuess(Fields headerFields, boolean ignoreGuesses, String filename) {
		String mediaType = stripParameters(getContentType(headerFields));
		if (mediaType != null) {
			final String mt = mediaType;
			boolean generic = (mediaType != null) && (mt.equals("application/octet-stream") || mt.equals("text/plain"));
			if (!generic)
				return mediaType;
		}

		if (!ignoreGuesses && (filename != null)) {
			String mediaTypeGuess = mimeDetector.getMimeTypeForName(filename);
			if (mediaTypeGuess.equals("application/octet-stream") && (mediaType != null)) {
				return mediaType;
			} else {
				return mediaTypeGuess;
			}
		} else {
			return mediaType;
		}
	}

	public static String parseCharset(String contentType) {
		if (contentType != null) {
			// The lazy group stops at the next semicolon or the end of the string and drops
			// trailing spaces. A semicolon must come before "charset", so a charset at the very
			// start is not found. Example: text/html; charset="utf-8" gives utf-8 once the quotes
			// are removed.
			Pattern pPattern = RegexUtils.compile(";\\s*charset\\s*=\\s*(.*?)\\s*(;|$)");
			Matcher m = pPattern.matcher(contentType);
			if (m.find()) {
				String ret = m.group(1);
				if (ret.startsWith("\"") && ret.endsWith("\"")) {
					ret = ret.substring(1, ret.length() - 1);
				}
				return ret;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	public static String charsetOrDefault(String contentType, String defaultCharset) {
		String cs = parseCharset(contentType);
		if (cs != null)
			return cs;
		else
			return defaultCharset;
	}

	public static String getCharset(Fields headerFields) {
		return parseCharset(getContentType(headerFields));
	}

	public static String sniffCharset(Fields headerFields, byte[] byteBuffer) {
		String contentType = getContentType(headerFields);

		String cs = parseCharset(contentType);
		if (cs != null) {
			return cs;
		}

		// check for magic encoding codes
		if (byteBuffer.length >= 4) {
			if ((byteBuffer[0] == (byte) 0x00) && (byteBuffer[1] == (byte) 0x00)) { // UCS-4 big-endian
				if (byteBuffer[2] == (byte) 0xFE && byteBuffer[3] == (byte) 0xFF)
					return "UTF-32BE";
			} else if ((byteBuffer[0] == (byte) 0xFF) && (byteBuffer[1] == (byte) 0xFE)) { // UCS-4 little-endian
				if ((byteBuffer[2] == (byte) 0x00) && (byteBuffer[3] == (byte) 0x00))
					return "UTF-32LE";
			}

			if ((byteBuffer[0] == (byte) 0xEF) && (byteBuffer[1] == (byte) 0xBB) && (byteBuffer[2] == (byte) 0xBF))
				return "UTF-8"; // Byte Order Mark
			if ((byteBuffer[0] == (byte) 0xFE) && (byteBuffer[1] == (byte) 0xFF)) // Byte Order Mark UTF-16BE
				return "UTF-16BE";
			if ((byteBuffer[0] == (byte) 0xFF) && (byteBuffer[1] == (byte) 0xFE)) // Byte Order Mark UTF-16LE
				return "UTF-16LE";
		}

		// maybe it is specified in an HTML meta tag or an XML declaration
		String mediaType = stripParameters(contentType);
		if ("text/html".equals(mediaType)) {
			// Built with the platform default charset and lowercased, so any charset found here is
			// returned in lower case.
			String chunk = new String(byteBuffer).toLowerCase();
			int i;

			// check for "meta" with "content-type"
			i = chunk.indexOf("<meta");
			while (i != -1) {
				int e;
				String metaTag;

				// Only meta tags whose text up to the next ">" contains "content-type" are looked
				// at. Example: content="text/html; charset=utf-8" gives "utf-8", and reading stops
				// at the closing quote because a quote is not an allowed character.
				if (((e = chunk.indexOf(">", i)) != -1)
						&& ((metaTag = chunk.substring(i, e)).indexOf("content-type") != -1)) {
					// look for the charset
					int charsetIndex;
					if ((charsetIndex = metaTag.indexOf("charset=")) != -1) {
						StringBuilder charset = new StringBuilder();
						int cc = charsetIndex + 8;
						while (cc < metaTag.length()) {
							char ch = metaTag.charAt(cc++);
							if (!((ch >= 'a' && ch <= 'z') || (ch >= '0' && ch <= '9') || ch == '-' || ch=='.' || ch==':' || ch=='_'))
								break;
							charset.append(ch);
						}
						if (charset.length() > 0)
							return charset.toString();
					}
				}

				i = chunk.indexOf("<meta", i + 1);
			}
		} else if (isXml(mediaType)) {
			String chunk = new String(byteBuffer).toLowerCase();
			int i;

			// check for xml declaration with "encoding"
			int e;
			i = chunk.indexOf("<?xml");
			if (((i != -1) && (e = chunk.indexOf(">", i)) != -1)) { // found an xml declaration
				int enc, encEnd;
				String decl;
				// Only a double-quoted encoding value is found. The 10 is the length of the text
				// encoding=" that comes before the value.
				if (((enc = (decl = chunk.substring(i, e)).indexOf("encoding=\"")) != -1) && ((encEnd = decl.indexOf("\"", 10 + enc)) != -1)) { // and found an encoding
					return decl.substring(enc + 10, encEnd);
				}
			}
		}

		// Text types without any declared or sniffed charset default to UTF-8. Other types give
		// null.
		if (isText(mediaType))
			return "UTF-8";

		return null;
	}

	public static String detectCharset(Fields headerFields, byte[] byteBuffer) {
		return detectCharsetWithin(headerFields, byteBuffer, byteBuffer.length);
	}

	/**
	 * length limits only the decoded region. Sniffing still scans the whole buffer.
	 */
	public static String detectCharsetWithin(Fields headerFields, byte[] buffer, int length) {
		String charset = null;
		if (null != headerFields) {
			charset = sniffCharset(headerFields, buffer);
		}
		return decodeRange(charset, buffer, 0, length);
	}

	public static String decodeText(String charset, byte[] bytes) {
		return decodeRange(charset, bytes, 0, bytes.length);
	}

	public static String decodeRange(String charset, byte[] bytes, int offset, int length) {
		Charset cs;

		try {
			// ISO-8859-1 maps each byte to one char, so the fallback decode cannot fail on bad
			// names or bytes.
			if (null != charset)
				cs = Charset.forName(charset);
			else
				cs = Charset.forName("ISO-8859-1");
		} catch (UnsupportedCharsetException | IllegalCharsetNameException charsetEx) {
			cs = Charset.forName("ISO-8859-1");
		}

		String buffer = cs.decode(ByteBuffer.wrap(bytes, offset, length)).toString();

		// strip BOM (ZERO WIDTH NO-BREAK SPACE) stuff for UTF characters
		if ((charset != null)
				&& charset.toUpperCase().startsWith("UTF")
				&& (buffer.length() > 0)
				&& (buffer.charAt(0) == '\uFEFF'))
			buffer = buffer.substring(1);

		return buffer;
	}

	public static byte[] encodeText(String charset, String bodyString) {
		try {
			// A null charset encodes as ISO-8859-1. An unknown name falls back to the platform
			// default encoding.
			if (charset != null)
				return bodyString.getBytes(charset);
			else
				return bodyString.getBytes("ISO-8859-1");
		} catch (UnsupportedEncodingException ex) {
			return bodyString.getBytes();
		}
	}

	public static @Nullable String guessMimeType(@NonNull String fileName) {
		// Returns whatever getMimeTypeForName gives for fileName.
		return mimeDetector.getMimeTypeForName(fileName);
	}

}
