/*
 * Serializes collected transactions as a HAR 1.2 JSON log, streamed through a JSONWriter over a
 * UTF-8 writer. write sorts the transactions with HierarchyComparator and writes one entry per
 * transaction that has both a start and an end time, each with request, response, cache and
 * timings objects. The static helpers each emit one complete JSON array, so the caller writes the
 * key first and the helper supplies its value. Any failure, checked or not, leaves write through
 * sneakyThrow, so callers can receive an IOException although write declares none.
 */
package com.solsavo.export;

import com.solsavo.CharlesContext;
import com.solsavo.lib.multipart.MultipartParser;
import com.solsavo.lib.multipart.MultipartPart;
import com.solsavo.lib.UrlEncodedParser;
import com.solsavo.model.HierarchyComparator;
import com.solsavo.model.TransactionCollector;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionTimings;
import com.xk72.proxy.Fields;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.lib.CompressionUtils.ContentEncodingException;
import com.xk72.proxy.lib.CompressionUtils.UnsupportedContentEncodingException;
import com.xk72.proxy.lib.ContentTypes;
import com.xk72.proxy.lib.cookies.Cookie;
import com.xk72.proxy.lib.cookies.SetCookie;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONWriter;

public class HarExporter extends AbstractSessionExporter {
	@Override
	public final String getFormatName()
	{
		return "har";
	}

	@Override
	public final void write(final TransactionCollector transactions, final OutputStream outputStream)
	{
		try {
			// Collections.sort reorders the list returned by getTransactions in place, and entries
			// appear in the output in this order.
			final List<TransactionRecord> sortedTransactions = transactions.getTransactions();
			Collections.sort(sortedTransactions, new HierarchyComparator());

			// Closing this writer at the end of the try block flushes the JSON text and also
			// closes the caller's outputStream, unlike the XML export, which leaves the stream
			// open.
			try (final OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream, "UTF-8")) {
				final JSONWriter json = new JSONWriter(outputStreamWriter);
				try {
					// JSONWriter checks nesting and key/value alternation, so every object() or
					// array() below must meet its endObject() or endArray() in order, or a
					// JSONException is raised and turned into an IOException below.
					json.object();
					{
						json.key("log");
						json.object();
						{
							json.key("version").value("1.2");
							json.key("creator").object().key("name").value("Charles Proxy").key("version").value(CharlesContext.getInstance().getVersionName()).endObject();
							{
								json.key("entries");
								json.array();
								for (final TransactionRecord txn : sortedTransactions) {
									// startedDateTime needs a start time, so a transaction missing
									// either its start or its end time is left out entirely rather
									// than written with gaps.
									if (txn.getStartTime() == null || txn.getEndTime() == null) {
										continue;
									}
									json.object();
									{
										// The start instant is written in the JVM's default zone
										// with its offset, so the same session exported on
										// machines in different zones gives different strings for
										// the same instant.
										json.key("startedDateTime").value(DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(txn.getStartTime().toInstant().atZone(ZoneId.systemDefault())));
										json.key("time").value(TransactionTimings.getTotalTime(txn, 0L));
										json.key("request");
										json.object();
										{
											json.key("method").value(txn.getMethod());
											json.key("url").value(txn.getUrl());
											json.key("httpVersion").value(txn.getProtocolVersion());
											json.key("cookies");
											writeCookies(txn.getRequestHeader(), json);
											json.key("headers");
											writeHeaders(txn.getRequestHeader(), json);
											// queryString is written in both branches, as an empty
											// array when there is no query, so every request
											// object has the key; the parameters come from parsing
											// the transaction through
											// UrlEncodedParser.fromMessage.
											if (txn.getQuery() != null) {
												json.key("queryString");
												writeParameters(UrlEncodedParser.fromMessage(txn), json);
											} else {
												json.key("queryString");
												json.array();
												json.endArray();
											}
											// postData appears only for requests with a body; when
											// the request header is null the object stays empty,
											// because the mime type and every content branch below
											// depend on that header.
											if (txn.hasRequestBody()) {
												json.key("postData");
												json.object();
												{
													if (txn.getRequestHeader() != null) {
														final String mimeType = ContentTypes.getContentType(txn.getRequestHeader());
														json.key("mimeType").value(mimeType);
														try {
															// Branches are tried in order: form-encoded bodies
															// give params plus the body text, multipart bodies
															// give one param per part, other text types give
															// text, and anything else goes out as base64 of the
															// raw bytes. A decoding failure in any branch also
															// falls back to base64 of the raw body.
															if (UrlEncodedParser.isFormEncoded(txn.getRequestHeader())) {
																final UrlEncodedParser urlEncodedParser = new UrlEncodedParser(txn.getRequestBodyText(), ContentTypes.getCharset(txn.getRequestHeader()));
																json.key("params");
																writeParameters(urlEncodedParser, json);
																json.key("text").value(txn.getRequestBodyText());
															} else if (MultipartParser.isMultipart(txn.getRequestHeader())) {
																try {
																	// The parser reads the decoded body stream; an
																	// IOException while parsing is caught below and
																	// writes the raw body as base64 text instead.
																	final MultipartParser multipartBody = new MultipartParser(txn.getDecodedRequestBodyStream(), mimeType);
																	json.key("params");
																	json.array();
																	{
																		for (int i = 0, n = multipartBody.getPartCount(); i < n; i++) {
																			json.object();
																			final MultipartPart part = multipartBody.getPart(i);
																			json.key("name").value(part.getName());
																			if (part.getContentType() != null) {
																				json.key("contentType").value(part.getContentType());
																			}
																			if (part.getFilename() != null) {
																				json.key("fileName").value(part.getFilename());
																			}
																			final String value;
																			// Parts with no content type or a text/plain type
																			// become a string using the part's charset
																			// parameter, or UTF-8 when there is none; for
																			// example text/plain; charset=ISO-8859-1 decodes
																			// with ISO-8859-1. An unknown charset name makes
																			// Charset.forName throw an unchecked exception that
																			// is not caught here and ends the export. Other
																			// parts are base64-encoded with no encoding marker.
																			if (part.getContentType() == null || part.getContentType().startsWith("text/plain")) {
																				final String part_charset = Objects.toString(ContentTypes.getCharsetParam(part.getContentType()), "UTF-8");
																				value = new String((byte[]) part.getValue(), Charset.forName(part_charset));
																			} else {
																				value = Base64.getEncoder().encodeToString((byte[]) part.getValue());
																			}
																			json.key("value").value(value);
																			json.endObject();
																		}
																	}
																	json.endArray();
																} catch (IOException e) {
																	json.key("text").value(Base64.getEncoder().encodeToString(txn.getRawRequestBody()));
																	json.key("encoding").value("base64");
																}
															} else if (ContentTypes.isText(ContentTypes.stripParams(mimeType))) {
																json.key("text").value(txn.getRequestBodyText());
															} else {
																json.key("text").value(Base64.getEncoder().encodeToString(txn.getRawRequestBody()));
																json.key("encoding").value("base64");
															}
														} catch (ContentEncodingException | UnsupportedContentEncodingException e) {
															json.key("text").value(Base64.getEncoder().encodeToString(txn.getRawRequestBody()));
															json.key("encoding").value("base64");
														}

													}
												}
												json.endObject();
											}
											json.key("headersSize").value(txn.getRequestHeaderSize());
											json.key("bodySize").value(txn.getRequestSize());
										}
										json.endObject();
										json.key("response");
										json.object();
										{
											// Keys starting with an underscore are HAR custom
											// fields; this one carries the transaction's own
											// status, separate from the numeric HTTP status on the
											// next line.
											json.key("_charlesStatus").value(txn.getStatus());
											json.key("status").value(txn.getResponseStatus2());
											// A status description is only available from
											// HttpFields. Other header types give a null
											// statusText.
											if (txn.getResponseHeader() instanceof HttpFields) {
												String responseStatusDescription = ((HttpFields) txn.getResponseHeader()).getResponseStatusDescription();
												json.key("statusText").value(responseStatusDescription);
											} else {
												json.key("statusText").value((String) null);
											}
											// A missing response protocol version becomes an empty
											// string rather than null.
											json.key("httpVersion").value(txn.getResponseProtocolVersion2() != null ? txn.getResponseProtocolVersion2() : "");
											json.key("cookies");
											writeCookies(txn.getResponseHeader(), json);
											json.key("headers");
											writeHeaders(txn.getResponseHeader(), json);
											{
												json.key("content");
												json.object();
												{
													try {
														// size is the decoded body length; if the body
														// cannot be decoded, the transferred size is used
														// instead.
														json.key("size").value(txn.getResponseBodyLength());
													} catch (ContentEncodingException | UnsupportedContentEncodingException e) {
														json.key("size").value(txn.getResponseSize());
													}
													try {
														long compression;
														// compression is the decoded length minus the
														// transferred size and is written only when
														// positive, e.g. 10000 decoded bytes sent as 2500
														// give 7500; a decode failure leaves the key out.
														if ((compression = txn.getResponseBodyLength() - txn.getResponseSize()) > 0) {
															json.key("compression").value(compression);
														}
													} catch (ContentEncodingException | UnsupportedContentEncodingException e) {
													}
													if (txn.getResponseHeader() != null) {
														final String mimeType = ContentTypes.getContentType(txn.getResponseHeader());
														json.key("mimeType").value(mimeType);
													} else {
														json.key("mimeType").value(null);
													}

													// Text types are written as decoded text, others as
													// base64 of the decoded bytes; if decoding fails,
													// the raw transferred bytes are base64-encoded
													// instead.
													if (txn.hasResponseBody()) {
														final String mimeType = ContentTypes.getMimeType(txn.getResponseHeader());
														try {
															if (ContentTypes.isText(mimeType)) {
																json.key("text").value(txn.getResponseBodyText());
															} else {
																json.key("text").value(Base64.getEncoder().encodeToString(txn.getDecodedResponseBody()));
																json.key("encoding").value("base64");
															}
														} catch (ContentEncodingException | UnsupportedContentEncodingException e) {
															json.key("text").value(Base64.getEncoder().encodeToString(txn.getRawResponseBody()));
															json.key("encoding").value("base64");
														}
													}
												}
												json.endObject();
											}
											// redirectURL takes the Location header when there is
											// one and is null otherwise, including when there is
											// no response header at all.
											if (txn.getResponseHeader() != null && txn.getResponseHeader().get("Location") != null) {
												json.key("redirectURL").value(txn.getResponseHeader().get("Location"));
											} else {
												json.key("redirectURL").value(null);
											}
											json.key("headersSize").value(txn.getResponseHeaderSize());
											json.key("bodySize").value(txn.getResponseSize());
											// _error is another custom field, written only for
											// transactions that carry an exception.
											if (txn.getException() != null) {
												json.key("_error").value(txn.getException());
											}
										}
										json.endObject();
										// serverIPAddress and comment are left out entirely, not
										// written as null, when their values are missing.
										if (txn.getRemoteAddress() != null) {
											json.key("serverIPAddress").value(txn.getRemoteAddress().getHostAddress());
										}
										if (txn.getNotes() != null) {
											json.key("comment").value(txn.getNotes());
										}
										{
											// cache is written as an empty object for every entry.
											json.key("cache").object().endObject();
										}
										{
											json.key("timings");
											json.object();
											{
												// Unavailable durations are written as -1.
												json.key("dns").value(txn.getDnsDuration() != null ? txn.getDnsDuration() : -1);
												// connect includes the SSL time, as HAR counts ssl
												// within connect: connect 30 and ssl 50 give connect
												// 80 and ssl 50. With no connect duration, connect
												// is -1 even if an SSL duration exists.
												json.key("connect").value(txn.getConnectDuration() != null ? txn.getConnectDuration() + (txn.getSslDuration() != null ? txn.getSslDuration() : 0) : -1);
												json.key("ssl").value(txn.getSslDuration() != null ? txn.getSslDuration() : -1);
												// send, wait and receive come from
												// TransactionTimings with -1L passed as the
												// fallback.
												json.key("send").value(TransactionTimings.getRequestTime(txn, -1L));
												json.key("wait").value(TransactionTimings.getResponseTime(txn, -1L));
												json.key("receive").value(TransactionTimings.getTimeAfterResponse(txn, -1L));
											}
											json.endObject();
										}
									}
									json.endObject();
								}
								json.endArray();
							}
						}
						json.endObject();

					}
					json.endObject();
				} catch (JSONException e) {
					// JSON errors are wrapped as IOException, which the outer catch then rethrows
					// unchanged.
					throw new IOException(e);
				}
			}
		} catch (Throwable e) {
			// Catching Throwable covers the IOException above, runtime exceptions and errors
			// alike; sneakyThrow rethrows each as is, so write needs no throws clause.
			throw sneakyThrow(e);
		}
	}

	/**
	 * Writes the parser's pairs as an array of name/value objects in index order; a null value
	 * becomes an empty string, and an empty parser gives an empty array.
	 */
	private static void writeParameters(UrlEncodedParser parser, JSONWriter json)
	{
		json.array();
		for (int i = 0, n = parser.size(); i < n; i++) {
			json.object();
			{
				json.key("name").value(parser.getNameAt(i));
				final String value = parser.getValueAt(i);
				json.key("value").value(value != null ? value : "");
			}
			json.endObject();
		}
		json.endArray();
	}

	/**
	 * Writes every header field in its stored order, duplicates included; a null header set still
	 * yields an empty array so the key always has a value.
	 */
	private static void writeHeaders(Fields headers, JSONWriter json)
	{
		json.array();
		if (headers != null) {
			for (int i = 0, n = headers.getFieldCount(); i < n; i++) {
				json.object();
				{
					json.key("name").value(headers.getFieldName(i));
					json.key("value").value(headers.getFieldValue(i));
				}
				json.endObject();
			}
		}
		json.endArray();
	}

	/**
	 * Both Cookie and Set-Cookie parsing run over the same headers, so request and response
	 * headers share this method; set-cookies add path, domain, expiry, flags, comment and a custom
	 * _maxAge field. A null header set gives an empty array.
	 */
	private static void writeCookies(Fields headers, JSONWriter json)
	{
		json.array();
		if (headers != null) {
			for (final Cookie cookie : Cookie.parseCookies(headers)) {
				json.object();
				{
					json.key("name").value(cookie.getName());
					json.key("value").value(cookie.getValue());
				}
				json.endObject();
			}
			for (final SetCookie setCookie : SetCookie.parseSetCookies(headers)) {
				json.object();
				{
					json.key("name").value(setCookie.getName());
					json.key("value").value(setCookie.getValue());
					json.key("path").value(setCookie.getPath());
					json.key("domain").value(setCookie.getDomain());
					json.key("expires").value(setCookie.getExpires());
					json.key("httpOnly").value(setCookie.isHttpOnly());
					json.key("secure").value(setCookie.isSecure());
					json.key("comment").value(setCookie.getComment());
					json.key("_maxAge").value(setCookie.getMaxAge());
				}
				json.endObject();
			}
		}
		json.endArray();
	}

	// Rethrows any exception, checked or not, without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast is unchecked and erased, so any Throwable passes through; callers write throw
		// sneakyThrow(e) so the compiler sees the statement end, though the method itself always
		// throws.
		throw (T) thrown;
	}
}
