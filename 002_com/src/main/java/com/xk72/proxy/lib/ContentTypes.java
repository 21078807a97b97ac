package com.xk72.proxy.lib;

import com.app.common.util.RegexUtils;
import com.xk72.proxy.Fields;
import com.xk72.util.MimeTypes;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Set;
import java.util.regex.Matcher;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public final class ContentTypes
{
	private static MimeTypes charsetDetector = MimeTypes.getInstance();

	public static boolean isXml(String contentType)
	{
		if (contentType != null)
		{
			// Substring tests, so parameters after the type do not prevent a match.
			if (contentType.equals("text/xml") || contentType.equals("application/xml") || contentType.indexOf("/xml") != -1 || contentType.indexOf("+xml") != -1)
				return true;
		}
		return false;
	}

	public static boolean isJson(String contentType)
	{
		if (contentType != null)
		{
			// Exact comparisons fail when parameters are present, for example application/json;
			// charset=utf-8. Strip parameters first.
			if (contentType.equals("text/json") || contentType.equals("application/json") || contentType.equals("application/x-json") 
					|| contentType.startsWith("application/json+") || contentType.endsWith("+json"))
				return true;
		}
		return false;
	}

	public static boolean isJavaScript(String contentType)
	{
		if (isJson(contentType))
			return true;

		if (contentType != null)
		{
			if (contentType.equals("application/x-javascript") || contentType.equals("application/javascript") || contentType.equals("text/javascript"))
				return true;
		}
		return false;
	}

	// Known application/* content types that should be treated as text
	private static final Set<String> textApplicationTypes = Set.of(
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

	public static boolean isText(String contentType)
	{
		if (contentType == null)
			return false;

		// Standard text/* types
		if (contentType.startsWith("text/"))
			return true;

		// XML types (application/xml, +xml suffix, etc.)
		if (isXml(contentType))
			return true;

		// JavaScript and JSON types
		if (isJavaScript(contentType))
			return true;

		// Text structured suffix (*+text)
		if (contentType.endsWith("+text"))
			return true;

		// Known textual application/* types
		if (textApplicationTypes.contains(contentType))
			return true;

		return false;
	}

	/**
	 * Prefix tests, so trailing parameters are tolerated.
	 */
	public static boolean isBinary(String contentType)
	{
		if (contentType == null)
			return false;

		// Binary media types
		if (contentType.startsWith("image/") ||
			contentType.startsWith("video/") ||
			contentType.startsWith("audio/") ||
			contentType.startsWith("font/"))
			return true;

		// Binary document types
		if (contentType.startsWith("application/x-shockwave-flash") ||
			contentType.startsWith("application/x-gzip") ||
			contentType.startsWith("application/zip") ||
			contentType.startsWith("application/x-apple-diskimage"))
			return true;

		return false;
	}

	/** Return the {@code Content-Type} value from {@code fields} */
	public static String getContentType(Fields fields)
	{
		return getContentTypeOrDefault(fields, (String) null);
	}

	/**
	 * defaultValue is used only when fields is null; otherwise the header value is returned as
	 * getField gives it.
	 */
	public static String getContentTypeOrDefault(Fields fields, String defaultValue)
	{
		if (fields != null)
			return fields.getField("Content-Type");
		return defaultValue;
	}

	/** Checks if there is a parameter appended to the content type, such as {@code charset}.
	 * If there is one, then {@code mimeType} is returned up to but not including the first
	 * semicolon character. The result is trimmed to remove additional whitespace on either side. */
	public static String stripParams(String mimeType)
	{
		if (mimeType != null)
		{
			int i;
			if ((i = mimeType.indexOf(";")) != -1)
				return mimeType.substring(0, i).trim();
			return mimeType.trim();
		}
		return null;
	}

	/**
	 * Parses the {@code Content-Type} header from {@code fields}, using the part
	 * leading up to the semicolon character, with whitespace trimmed
	 */
	public static String getMimeType(Fields fields)
	{
		return stripParams(getContentTypeOrDefault(fields, (String) null)); 
	}

	/**
	 * Resolves the MIME type. If the declared Content-Type is missing or non-descriptive
	 * ("application/octet-stream" / "text/plain"), a type is guessed from {@code bodyString}
	 * using {@link MimeTypes#getMimeTypeForName(String)}. When {@code bodyString}
	 * is null the header value is returned unchanged.
	 */
	public static String resolveMimeType(Fields fields, boolean inRequest, String bodyString)
	{
		String contentType = stripParams(getContentTypeOrDefault(fields, (String) null));
		if (contentType != null && !(contentType.equals("application/octet-stream") || contentType.equals("text/plain")))
			return contentType;
		// Requests are never sniffed, so their declared type, even a generic one or null, is
		// returned.
		if (inRequest || bodyString == null) return contentType;
		String sniffed = charsetDetector.getMimeTypeForName(bodyString);
		// A generic header is kept over a sniff that found nothing more specific.
		if (sniffed.equals("application/octet-stream") && contentType != null)
			return contentType;
		return sniffed;
	}

	public static String getCharsetParam(String contentType)
	{
		if (contentType != null)
		{
			Matcher m;
			// Needs a preceding semicolon. The value runs lazily to the next ; or the end, with
			// surrounding spaces dropped, and one pair of enclosing quotes is then removed. For
			// example, "text/html; charset=\"utf-8\"" gives utf-8.
			if ((m = RegexUtils.compile(";\\s*charset\\s*=\\s*(.*?)\\s*(;|$)").matcher(contentType)).find())
			{
				String result = m.group(1);
				if (result.startsWith("\"") && result.endsWith("\""))
					result = result.substring(1, result.length()-1);
				return result;
			}
			return null;
		}
		return null;
	}

	public static String getCharsetOrDefault(String contentType, String defaultCharset)
	{
		String charset;
		if ((charset = getCharsetParam(contentType)) != null)
			return charset;
		return defaultCharset;
	}

	/** Returns the charset parameter of the {@code Content-Type} header, or null if there is none */
	public static String getCharset(Fields fields)
	{
		return getCharsetParam(getContentTypeOrDefault(fields, (String) null));
	}

	/**
	 * Order: header charset parameter, byte order mark, HTML meta or XML declaration, then UTF-8
	 * for text types, otherwise null. bytes must not be null.
	 */
	public static String detectCharset(Fields fields, byte[] bytes)
	{
		String contentType = getContentTypeOrDefault(fields, (String) null);
		
		String charset;
		if ((charset = getCharsetParam(contentType)) != null)
		{
			return charset;
		}
		
		/* Check for BOM */
		if (bytes.length >= 4)
		{
			if (bytes[0] == 0 && bytes[1] == 0 && bytes[2] == (byte) 0xfe && bytes[3] == (byte) 0xff)
			{
				/* BOM indicates 32-bit big-endian */
				return "UTF-32BE";
			}
			else if (bytes[0] == (byte) 0xff && bytes[1] == (byte) 0xfe && bytes[2] == 0 && bytes[3] == 0)
			{
				/* BOM indicates 32-bit little-endian */
				return "UTF-32LE";
			}
			else if (bytes[0] == (byte) 0xef && bytes[1] == (byte) 0xbb && bytes[2] == (byte) 0xbf)
			{
				/* BOM indicates UTF-8 */
				return "UTF-8";
			}
			else if (bytes[0] == (byte) 0xfe && bytes[1] == (byte) 0xff)
			{
				/* BOM indicates UTF-16 big-endian */
				return "UTF-16BE";
			}
			else if (bytes[0] == (byte) 0xff && bytes[1] == (byte) 0xfe)
			{
				/* BOM indicates UTF-16 little-endian */
				return "UTF-16LE";
			}
		}

		contentType = stripParams(contentType);
		if ("text/html".equals(contentType))
		{
			// Decoded with the platform default charset and lowercased, so names found here come
			// back in lower case.
			String bodyString = new String(bytes).toLowerCase();
			int i;
			if ((i = bodyString.indexOf("<meta")) != -1)
			{
				int j;
				while (i != -1 && (j = bodyString.indexOf(">", i)) != -1)
				{
					String meta = bodyString.substring(i, j);
					// The tag must mention content-type. The value stops at the first character
					// outside a-z 0-9 - . : _, so a closing quote or semicolon ends it. For
					// example, content="text/html; charset=utf-8" gives utf-8.
					if (meta.indexOf("content-type") != -1 && (j = meta.indexOf("charset=")) != -1)
					{
						// Skips the 8 characters of charset=.
						j += 8;
						StringBuilder charsetBuffer = new StringBuilder();
						char c = j < meta.length() ? meta.charAt(j++) : '\0';
						while ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '-' || c == '.' || c == ':' || c == '_')
						{
							charsetBuffer.append(c);
							c = j < meta.length() ? meta.charAt(j++) : '\0';
						}
						if (charsetBuffer.length() > 0)
							return charsetBuffer.toString();
					}
					// Resumes after the current tag start so each meta tag is examined once.
					i = bodyString.indexOf("<meta", i+1);
				}
			}
		}
		else if (ContentTypes.isXml(contentType))
		{
			String bodyString = new String(bytes).toLowerCase();
			int i;
			if ((i = bodyString.indexOf("<?xml")) != -1)
			{
				int j = bodyString.indexOf(">", i);
				if (j != -1)
				{
					String xmldecl = bodyString.substring(i, j);
					int p, q;
					// Only a double-quoted encoding value is recognised; p+10 skips the 10
					// characters of encoding=".
					if ((p = xmldecl.indexOf("encoding=\"")) != -1 && (q = xmldecl.indexOf("\"", p+10)) != -1)
						return xmldecl.substring(p+10, q);
				}
			}
		}

		return ContentTypes.isText(contentType) ? "UTF-8" : null;
	}

	/**
	 * Returns the decoded body text over the whole array, not a charset name.
	 */
	public static String resolveCharset(Fields fields, byte[] bytes)
	{
		return decodeBody(fields, bytes, bytes.length);
	}

	public static String decodeBody(Fields fields, byte[] bytes, int length)
	{
		// With null fields no detection runs, and the bytes decode as ISO-8859-1.
		return decodeRange(
			fields != null ? detectCharset(fields, bytes) : null,
			bytes, 0, length);
	}

	public static String decodeWith(String charset, byte[] bytes)
	{
		return decodeRange(charset, bytes, 0, bytes.length);
	}

	/**
	 * Unknown or malformed names fall back to ISO-8859-1, which maps every byte to a char.
	 * Charset.decode replaces malformed input rather than throwing.
	 */
	public static String decodeRange(String charset, byte[] bytes, int off, int len)
	{
		Charset encoding;
		try {
			if (charset != null)
				encoding = Charset.forName(charset);
			else
				encoding = Charset.forName("ISO-8859-1");
		}
		catch (UnsupportedCharsetException | IllegalCharsetNameException ignore) { encoding = Charset.forName("ISO-8859-1"); }

		String s = encoding.decode(ByteBuffer.wrap(bytes, off, len)).toString();
		// A decoded byte order mark appears as U+FEFF and is dropped for UTF charsets. For
		// example, UTF-8 bytes EF BB BF 61 give "a".
		if (charset != null && charset.toUpperCase().startsWith("UTF") && s.length() > 0 && s.charAt(0) == '\uFEFF')
			s = s.substring(1, s.length());

		return s;
	}

	public static byte[] encodeWith(String charset, String s)
	{
		try {
			if (charset != null)
				return s.getBytes(charset);
			
			return s.getBytes("ISO-8859-1");
		}
		catch (UnsupportedEncodingException ignore) { return s.getBytes(Charset.forName("ISO-8859-1")); }
	}

	/**
	 * May return null when the name is not a known charset.
	 */
	public static @Nullable String canonicalCharset(@NonNull String charset)
	{
		try {
			return Charset.forName(charset).name();
		}
		catch (UnsupportedCharsetException | IllegalCharsetNameException ignore) { return null; }
	}
}
