/*
 * Builds and writes an HTML error response: a body rendered from a classpath template and a
 * message bundle, plus a status line and headers, written through a FieldsWriter.
 * writeErrorResponse is the main path, and writeError calls it with fixed defaults. When an event
 * is supplied, the same headers and body are recorded on it before anything is written, so the
 * event reflects the response even if the write then fails.
 */
package com.xk72.proxy;

import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.io.FieldsWriter;
import com.xk72.util.HtmlEscaper;
import com.xk72.util.StringUtil;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ResourceBundle;

import lombok.extern.slf4j.Slf4j;

@Slf4j(topic = "com.xk72.proxy.ProxyErrors")
public final class ErrorPageWriter {

	/**
	 * Write default error to OutputStream.
	 */
	public static boolean writeError(final Exception e, final OutputStream out) {
		// Defaults are no event and no code, status 403, an HTTP/1.0 status line and a Connection:
		// close header.
		return writeErrorResponse(null, 403, null, e, out, true, true);
	}

	public static boolean writeErrorResponse(
			// can be null
			final ProxyEvent event, final int status,
			// can be null
			final String code, final Exception ex, final OutputStream out,
			final boolean http10, final boolean close) {

		// A stream that is already a FieldsWriter is reused; any other stream is wrapped in a
		// buffer, so the flush below is what sends the bytes.
		final FieldsWriter writer = out instanceof FieldsWriter ? (FieldsWriter) out : new FieldsWriter(new BufferedOutputStream(out));
		if (log.isTraceEnabled()) {
			log.trace("Charles Error \"" + code + "\": " + ex);
		}

		final byte[] errorBody = buildErrorBody(code, ex);
		final HttpFields errorHeaders = new HttpFields();
		if (http10) {
			errorHeaders.setResponseStatus("HTTP/1.0", status, statusText(status));
		} else {
			errorHeaders.setResponseStatus("HTTP/1.1", status, statusText(status));
		}
		errorHeaders.addField("Server", "Charles");
		errorHeaders.addField("Cache-Control", "must-revalidate,no-cache,no-store");
		errorHeaders.addField("Content-Type", "text/html;charset=ISO-8859-1");
		// The length counts the encoded body bytes, not characters.
		errorHeaders.addField("Content-Length", String.valueOf(errorBody.length));
		// The http10 flag picks the token (close or keep-alive) and the close flag picks the
		// header name (Connection or Proxy-Connection); for example http10=false with close=true
		// yields Connection: keep-alive.
		if (http10) {
			if (close) {
				errorHeaders.addField("Connection", "close");
			} else {
				errorHeaders.addField("Proxy-Connection", "close");
			}
		} else {
			if (close) {
				errorHeaders.addField("Connection", "keep-alive");
			} else {
				errorHeaders.addField("Proxy-Connection", "keep-alive");
			}
		}

		if (event != null) {
			event.setResponseHeader(errorHeaders);
			event.setResponseSize(errorBody.length);
			event.setReceivingBuffer(errorBody);
			event.setReceivingBufferLength(errorBody.length);
			event.setEndTime(new java.util.Date());
		}

		try {
			writer.writeFields(errorHeaders, true);
			writer.write(errorBody);
			writer.flush();
			// True only after headers and body were written and flushed; an IOException returns
			// false and is logged at trace level.
			return true;
		} catch (final IOException e) {
			log.trace("IOException writing http formatted error", e);
			return false;
		}
	}

	private static byte[] buildErrorBody(final String code, final Exception ex) {
		final String template = loadErrorTemplate();
		// Fills the placeholders in order: {title} from bundle key title.<code>, or Failure;
		// {message} from message.<code>, else the exception message, else empty; {exception} from
		// ex.toString(), else empty. Each inserted value is HTML-escaped. With both code and ex
		// null, the page gets title Failure and empty message and exception.
		final String e = StringUtil.replaceAll(
				StringUtil.replaceAll(
						code != null ?
								StringUtil.replaceAll(template, "{title}", HtmlEscaper.escape(getBundleString("title." + code))) :
								StringUtil.replaceAll(template, "{title}", "Failure"),
						"{message}", code != null ? HtmlEscaper.escape(getBundleString("message." + code)) : ex != null ? HtmlEscaper.escape(ex.getMessage()) : ""),
				"{exception}", ex != null ? HtmlEscaper.escape(ex.toString()) : "");
		final String z = StringUtil.normalizeLineEndings(e);
		try {
			// ISO-8859-1 matches the charset declared in the Content-Type header; the fallback
			// uses the platform default encoding.
			return z.getBytes("ISO-8859-1");
		} catch (final UnsupportedEncodingException e1) {
			return z.getBytes();
		}
	}

	private static String statusText(final int status) {
		switch (status) {
		case 403:
			return "Forbidden";
		default:
			return "Error";
		}
	}

	private static String loadErrorTemplate() {
		// The template is read again from the context class loader on every call. A missing
		// resource or a read failure returns a plain sentence instead, which has no placeholders
		// to fill. Each chunk is decoded with the platform default charset.
		try (final InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("error.html")) {
			if (in != null) {
				final StringBuilder out = new StringBuilder();
				final byte b[] = new byte[8192];
				for (int n = in.read(b, 0, b.length); n != -1; n = in.read(b, 0, b.length)) {
					out.append(new String(b, 0, n));
				}
				return out.toString();
			}
			return "Error template missing";
		} catch (final IOException e) {
			return "IOException reading error template: " + e;
		}
	}

	private static String getBundleString(final String key) {
		// A missing bundle or key throws MissingResourceException out of the body builder.
		final ResourceBundle rb = ResourceBundle.getBundle("errors");
		return rb.getString(key);
	}
}
