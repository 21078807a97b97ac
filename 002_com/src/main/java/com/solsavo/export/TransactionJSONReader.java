/*
 * Streams one transaction object out of a JSON document, key by key, writing each recognised value
 * onto a TransactionRecord supplied by the caller. It returns that record wrapped in an
 * ImportedTransaction together with the request and response body file names, which are only
 * recorded here and never opened. All methods share a single reader, and each one consumes exactly
 * one complete JSON value, so the stream stays aligned for the next key. Unknown keys are logged
 * and skipped rather than rejected. Private helpers turn nested values into header sets, bodies,
 * certificates, SSL extensions, byte arrays, string collections and serialized Flow objects.
 */
package com.solsavo.export;

import com.solsavo.model.Flow;
import com.solsavo.model.TransactionRecord;
import com.google.gson.stream.JsonToken;
import com.xk72.core.NullableJsonReader;
import com.xk72.proxy.Fields;
import com.xk72.proxy.HttpFieldsFactory;
import com.xk72.proxy.ProxyEventStatus;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.lib.ContentTypes;
import com.xk72.proxy.ssl.SSLExtension;
import com.xk72.proxy.websocket.WebSocketMessage;
import com.xk72.proxy.websocket.WebSocketMessage.Source;
import com.xk72.proxy.websocket.WebSocketMessage.Type;

import java.io.ByteArrayInputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.function.Supplier;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * 采用流式作业，实质就是GSON库的{@link com.google.gson.stream.JsonReader}对象，读取JSON文档保称中的交易项目数据。
 *
 */
@Slf4j
public final class TransactionJSONReader {

	/**
	 * The one stream every read method advances; nothing rewinds it, so calls must follow document
	 * order and the reader must sit just before a transaction object when readTransaction starts.
	 */
	private final NullableJsonReader reader;

	/**
	 * @param reader 含空值支持的JSON可读流。
	 */
	public TransactionJSONReader(final NullableJsonReader reader) {
		// The reader is kept as given; readTransaction opens with beginObject, so the caller must
		// position it before an object token.
		this.reader = reader;
	}

	/**
	 * 读取通讯交易项目，将其各项属性设置到给定的交易实体中。<br>
	 * 若此交易项目含有WebSocket消息数据对象，则尝试解析生成其对象。
	 * @param transaction 需要设置数据的交易实体，外部传递进来的。
	 * @return 返回已导入交易实体(其它与主要实体的同步保持由外部流程实现)
	 */
	public ImportedTransaction readTransaction(@NonNull final TransactionRecord transaction) {
		//#region 导入的交易数据
		String requestBodyFile = null;
		// The two body file names are gathered in locals and end up only in the returned
		// ImportedTransaction; no setter on the record receives them.
		String responseBodyFile = null;
		//#endregion
		this.reader.beginObject();
		// Keys may arrive in any order; a key absent from the JSON leaves the record's existing
		// value for that property unchanged.
		while (this.reader.hasNext()) {
			final var key = this.reader.nextName();
			switch (key) {
				//#region 交易基本信息
				case "status":
					// A JSON null clears the status. Otherwise the text is tried as a
					// ProxyEventStatus name first, then through TransactionRecord.parseStatus. If
					// both reject it, the first IllegalArgumentException is the one that
					// propagates.
					final String statusName = this.reader.nextNullableString();
					if (statusName != null) {
						try {
							transaction.setStatus(ProxyEventStatus.valueOf(statusName));
						} catch (final IllegalArgumentException e) {
							try {
								transaction.setStatus(TransactionRecord.parseStatus(statusName));
							} catch (final IllegalArgumentException e2) {
								//显示原始异常真因
								throw e;
							}
						}
					} else {
						transaction.setStatus(null);
					}
					break;
				case "method":
					transaction.setMethod(this.reader.nextNullableString());
					break;
				case "protocolVersion":
					transaction.setProtocolVersion(this.reader.nextNullableString());
					break;
				case "scheme":
					transaction.setProtocol(this.reader.nextNullableString());
					break;
				case "host":
					transaction.setHost(this.reader.nextNullableString());
					break;
				case "port":
					// Port and actualPort accept a null token through nextNullableInt; the three
					// other port keys use nextInt, which throws on a null token.
					transaction.setPort(this.reader.nextNullableInt());
					break;
				case "actualPort":
					transaction.setActualPort(this.reader.nextNullableInt());
					break;
				case "path":
					transaction.setPath(this.reader.nextNullableString());
					break;
				case "query":
					transaction.setQuery(this.reader.nextNullableString());
					break;
				case "remoteAddress":
					// The string, possibly null, is passed straight to PcapPacket.resolveAddress,
					// and whatever that returns is stored.
					transaction.setRemoteAddress(PcapPacket.resolveAddress(this.reader.nextNullableString()));
					break;
				case "clientAddress":
					transaction.setClientAddress(PcapPacket.resolveAddress(this.reader.nextNullableString()));
					break;
				case "clientPort":
					transaction.setClientPort(this.reader.nextInt());
					break;
				case "clientLocalPort":
					transaction.setClientLocalPort(this.reader.nextInt());
					break;
				case "remoteLocalPort":
					transaction.setRemoteLocalPort(this.reader.nextInt());
					break;
				case "times":
					//#region 事务项目各阶段起止时间点信息
					//若为空者，保持默认值即可，无需清理
					this.reader.beginObject();
					// Every stage timestamp string goes through PcapPacket.parseDate. Keys outside
					// the five known ones are logged and skipped.
					while (this.reader.hasNext()) {
						final var timeKey = this.reader.nextName();
						switch (timeKey) {
							case "start":
								transaction.setStartTime(PcapPacket.parseDate(this.reader.nextNullableString()));
								break;
							case "requestBegin":
								transaction.setRequestBeginTime(PcapPacket.parseDate(this.reader.nextNullableString()));
								break;
							case "requestComplete":
								transaction.setRequestCompleteTime(PcapPacket.parseDate(this.reader.nextNullableString()));
								break;
							case "responseBegin":
								transaction.setResponseBeginTime(PcapPacket.parseDate(this.reader.nextNullableString()));
								break;
							case "end":
								transaction.setEndTime(PcapPacket.parseDate(this.reader.nextNullableString()));
								break;
							default:
								log.warn("Ignoring times key: {}", timeKey);
								this.reader.skipValue();
						}
					}
					this.reader.endObject();
					//#endregion
					break;
				case "durations":
					//#region 事务项目各阶段时长（耗时）
					//若为空者，保持默认值即可，无需清理
					this.reader.beginObject();
					// Only dns, connect and ssl are stored. Total, latency, request and response
					// are still consumed with skipValue, because leaving a value unread would
					// misalign the next nextName call.
					while (this.reader.hasNext()) {
						final var durationKey = this.reader.nextName();
						switch (durationKey) {
							case "total":
								//总耗时
								this.reader.skipValue();
								break;
							case "dns":
								transaction.setDnsDuration(this.reader.nextNullableLong());
								break;
							case "connect":
								transaction.setConnectDuration(this.reader.nextNullableLong());
								break;
							case "ssl":
								transaction.setSslDuration(this.reader.nextNullableLong());
								break;
							case "latency":
								//延迟耗时
								this.reader.skipValue();
								break;
							case "request":
								//请求传输阶段耗时
								this.reader.skipValue();
								break;
							case "response":
								//响应返回阶段耗时
								this.reader.skipValue();
								break;
							default:
								log.warn("Ignoring durations key: {}", durationKey);
								this.reader.skipValue();
						}
					}
					this.reader.endObject();
					//#endregion
					break;
				case "speeds":
					//跳过传输速度信息
					this.reader.skipValue();
					break;
				case "totalSize":
					//跳过总的传输数据大小信息
					this.reader.skipValue();
					break;
				case "ssl":
					// All collections in this block are built as ArrayList. A JSON null for any of
					// them sets null on the record instead of an empty list.
					this.reader.beginObject();
					while (this.reader.hasNext()) {
						final var sslKey = this.reader.nextName();
						switch (sslKey) {
							//#region 加密参数相关传输内容
							case "protocol":
								transaction.setSslProtocol(this.reader.nextNullableString());
								break;
							case "proposedCipherSuites":
								transaction.setProposedCipherSuites(this.readStringCollection(ArrayList::new));
								break;
							case "proposedSslProtocol":
								transaction.setProposedSslProtocol(this.reader.nextNullableString());
								break;
							case "cipherSuite":
								transaction.setCipherSuite(this.reader.nextNullableString());
								break;
							case "sslSessionID":
								transaction.setSslSessionId(this.readBytes());
								break;
							//#endregion
							//#region 客户端与代理间加密参数
							case "alpnProtocol":
								// The same property is also set from "alpn.protocol" further down.
								// Whichever of the two appears later in the document is the value
								// that stays.
								transaction.setAlpnProtocol(this.reader.nextNullableString());
								break;
							case "clientCertificates":
								transaction.setClientCertificates(this.readCertificates(ArrayList::new));
								break;
							case "clientCipherSuite":
								transaction.setClientCipherSuite(this.reader.nextNullableString());
								break;
							case "clientExtensions":
								transaction.setClientExtensions(this.readExtensions(ArrayList::new));
								break;
							case "clientProposedAlpnProtocols":
								transaction.setClientProposedAlpnProtocols(this.readStringCollection(ArrayList::new));
								break;
							case "clientProposedCipherSuites":
								transaction.setClientProposedCipherSuites(this.readStringCollection(ArrayList::new));
								break;
							case "clientProposedExtensions":
								transaction.setClientProposedExtensions(this.readExtensions(ArrayList::new));
								break;
							case "clientProposedSslProtocol":
								transaction.setClientProposedSslProtocol(this.reader.nextNullableString());
								break;
							case "clientSslProtocol":
								transaction.setClientSslProtocol(this.reader.nextNullableString());
								break;
							case "clientSslSessionID":
								transaction.setClientSslSessionId(this.readBytes());
								break;
							case "clientProposedSslSessionID":
								transaction.setClientProposedSslSessionId(this.readBytes());
								break;
							//#endregion
							//#region 代理和远端服务器间SSL会话参数
							case "serverCertificates":
								transaction.setServerCertificates(this.readCertificates(ArrayList::new));
								break;
							case "serverExtensions":
								transaction.setServerExtensions(this.readExtensions(ArrayList::new));
								break;
							case "proposedAlpnProtocols":
								transaction.setProposedAlpnProtocols(this.readStringCollection(ArrayList::new));
								break;
							case "proposedExtensions":
								transaction.setProposedExtensions(this.readExtensions(ArrayList::new));
								break;
							case "proposedSslSessionID":
								transaction.setProposedSslSessionId(this.readBytes());
								break;
							//#endregion
							case "sslAlert":
								// The int is narrowed to a byte, keeping only its low 8 bits; for
								// example, 300 becomes 44.
								transaction.setSslAlert((byte)this.reader.nextInt());
								break;
							default:
								log.warn("Ignoring SSL key: {}", sslKey);
								this.reader.skipValue();
						}
					}
					this.reader.endObject();
					break;
				case "alpn":
					//应用层协议协商信息
					this.reader.beginObject();
					while (this.reader.hasNext()) {
						final var alpnKey = this.reader.nextName();
						switch (alpnKey) {
							case "protocol":
								transaction.setAlpnProtocol(this.reader.nextNullableString());
								break;
							default:
								log.warn("Ignoring ALPN key: {}", alpnKey);
								this.reader.skipValue();
						}
					}
					this.reader.endObject();
					break;
				case "request":
					// Scoped to this object and copied into requestBodyFile only after the object
					// closes. If "request" appears twice, the second occurrence's value (or null)
					// replaces the first.
					String bodyFile = null;
					this.reader.beginObject();
					while (this.reader.hasNext()) {
						final var requestKey = this.reader.nextName();
						switch (requestKey) {
							case "sizes":
								this.reader.beginObject();
								while (this.reader.hasNext()) {
									final var sizeKey = this.reader.nextName();
									switch (sizeKey) {
										case "handshake":
											// The three sizes use non-nullable reads, so each must
											// be a number token.
											transaction.setRequestHandshakeSize(this.reader.nextInt());
											break;
										case "headers":
											transaction.setRequestHeaderSize(this.reader.nextInt());
											break;
										case "body":
											//请求体大小使用long类型
											transaction.setRequestSize(this.reader.nextLong());
											break;
										default:
											log.warn("Ignoring request size key: {}", sizeKey);
											this.reader.skipValue();
									}
								}
								this.reader.endObject();
								break;
							//#region 与header无关的独立的请求信息
							case "bodyFile":
								bodyFile = this.reader.nextNullableString();
								break;
							case "body":
								// readBody returns null when the body has neither text nor an
								// encoding; the record's existing body and decoded flag are then
								// left as they were.
								final var body = readBody(this.reader);
								if (body != null) {
									transaction.setRequestBody(body.bytes);
									transaction.setRequestBodyDecoded(body.decoded);
								}
								break;
							case "mimeType":
								this.reader.skipValue();
								break;
							case "charset":
								this.reader.skipValue();
								break;
							case "contentEncoding":
								this.reader.skipValue();
								break;
							//#endregion
							case "header":
								// The header set is built from whatever protocol version the
								// record holds at this moment. A "protocolVersion" key appearing
								// after "request" therefore does not affect these headers.
								transaction.setRequestHeader(this.readHttpFields(transaction.getProtocolVersion()));
								break;
							default:
								log.warn("Ignoring request key: {}", requestKey);
								this.reader.skipValue();
						}
					}
					this.reader.endObject();
					requestBodyFile = bodyFile;
					break;
				case "response":
					String rspBodyFile = null;
					this.reader.beginObject();
					while (this.reader.hasNext()) {
						final var responseKey = this.reader.nextName();
						switch (responseKey) {
							case "sizes":
								this.reader.beginObject();
								while (this.reader.hasNext()) {
									final var sizeKey = this.reader.nextName();
									switch (sizeKey) {
										case "handshake":
											transaction.setResponseHandshakeSize(this.reader.nextInt());
											break;
										case "headers":
											transaction.setResponseHeaderSize(this.reader.nextInt());
											break;
										case "body":
											//响应体大小使用long类型
											transaction.setResponseSize(this.reader.nextLong());
											break;
										default:
											log.warn("Ignoring response size key: {}", sizeKey);
											this.reader.skipValue();
									}
								}
								this.reader.endObject();
								break;
							//#region 与header无关的独立的响应信息
							case "bodyFile":
								rspBodyFile = this.reader.nextNullableString();
								break;
							case "body":
								final var body = readBody(this.reader);
								if (body != null) {
									transaction.setResponseBody(body.bytes);
									transaction.setResponseBodyDecoded(body.decoded);
								}
								break;
							// A status inside the response object is discarded; the record's
							// status comes only from the top-level "status" key.
							case "status":
								this.reader.skipValue();
								break;
							case "mimeType":
								this.reader.skipValue();
								break;
							case "charset":
								this.reader.skipValue();
								break;
							case "contentEncoding":
								this.reader.skipValue();
								break;
							//#endregion
							case "header":
								transaction.setResponseHeader(this.readHttpFields(transaction.getProtocolVersion()));
								break;
							default:
								log.warn("Ignoring response key: {}", responseKey);
								this.reader.skipValue();
						}
					}
					this.reader.endObject();
					responseBodyFile = rspBodyFile;
					break;
				//#endregion
				//#region 与远端服务器之间连接信息
				case "tunnel":
					// The connection flags require boolean tokens; a null token throws.
					transaction.setTunnel(this.reader.nextBoolean());
					break;
				case "keptAlive":
					transaction.setKeptAlive(this.reader.nextBoolean());
					break;
				case "clientKeptAlive":
					transaction.setClientKeptAlive(this.reader.nextBoolean());
					break;
				//#endregion
				//#region 用户数据
				case "notes":
					// Uses nextString rather than the nullable read, so notes must be a string
					// token.
					transaction.setNotes(this.reader.nextString());
					break;
				case "tags":
					// A HashSet collapses repeats: ["a","a","b"] yields two tags, with no kept
					// order.
					transaction.setConnectionTags(this.readStringCollection(HashSet::new));
					break;
				case "connection":
					@Nullable
					Map<String, String> attributes;
					// A null token stores a null map. Otherwise each array element is a {name,
					// value} object; a missing part becomes null, and a repeated name keeps the
					// last value, e.g. [{x:1},{x:2}] gives x→2.
					if (this.reader.peek() == JsonToken.NULL) {
						attributes = null;
					} else {
						attributes = new HashMap<>();
						this.reader.beginArray();
						while (this.reader.hasNext()) {
							String name = null;
							String value = null;
							this.reader.beginObject();
							while (this.reader.hasNext()) {
								switch (this.reader.nextName()) {
									case "name":
										name = this.reader.nextNullableString();
										break;
									case "value":
										value = this.reader.nextNullableString();
										break;
									default:
										this.reader.skipValue();
								}
							}
							this.reader.endObject();
							attributes.put(name, value);
						}
						this.reader.endArray();
					}
					transaction.setConnectionAttributes(attributes);
					break;
				//#endregion
				//#region 状态异常信息
				case "exception":
				// Both keys feed the same setter, so when both are present the one appearing later
				// in the document wins.
				case "errorMessage":
					transaction.setException(this.reader.nextNullableString());
					break;
				//#endregion
				//#region WebSocket消息信息（分片和片段）
				case "webSocket":
					// A bare boolean only sets the flag. Any other token is read as a details
					// object, and its presence alone marks the transaction as WebSocket.
					if (this.reader.peek() == JsonToken.BOOLEAN) {
						//仅为是否WebSocket的布尔标志
						transaction.setWebSocket(this.reader.nextBoolean());
					} else {
						transaction.setWebSocket(true);
						this.reader.beginObject();
						while (this.reader.hasNext()) {
							final var webKey = this.reader.nextName();
							switch (webKey) {
								case "controlFramesReceived":
									transaction.setControlFramesReceived(this.reader.nextInt());
									break;
								case "controlFramesSent":
									transaction.setControlFramesSent(this.reader.nextInt());
									break;
								case "messagesSent":
									transaction.setMessagesSent(this.reader.nextInt());
									break;
								case "messagesReceived":
									transaction.setMessagesReceived(this.reader.nextInt());
									break;
								case "messagesDropped":
									transaction.setWebSocketMessagesDropped(this.reader.nextBoolean());
									break;
								case "messages":
									// A message is kept only when source, start, end, type and
									// content are all present; an entry lacking any one of them is
									// dropped without a warning.
									final var webMessages = new ArrayList<WebSocketMessage>();
									this.reader.beginArray();
									while (this.reader.hasNext()) {
										Source source = null;
										Date start = null;
										Date end = null;
										Type type = null;
										byte[] content = null;
										this.reader.beginObject();
										while (this.reader.hasNext()) {
											final var messageKey = this.reader.nextName();
											switch (messageKey) {
												case "source":
													// valueOf throws IllegalArgumentException for a name
													// that is not a constant of the enum, and that
													// aborts the whole read.
													source = WebSocketMessage.Source.valueOf(this.reader.nextString());
													break;
												case "start":
													start = PcapPacket.parseDate(this.reader.nextNullableString());
													break;
												case "end":
													end = PcapPacket.parseDate(this.reader.nextNullableString());
													break;
												case "type":
													type = WebSocketMessage.Type.valueOf(this.reader.nextString());
													break;
												case "content":
													// Content must be Base64 text; malformed input makes
													// the decoder throw IllegalArgumentException.
													content = Base64.getDecoder().decode(this.reader.nextString());
													break;
												default:
													log.warn("Ignoring webSocket message key: {}", messageKey);
													this.reader.skipValue();
											}
										}
										this.reader.endObject();
										//尽可能创建webSocket消息实体
										final WebSocketMessage message;
										if ((null != (message =
												null == source || null == start || null == end || null == type
														|| null == content
												? null
												: new WebSocketMessage(
												source,
												start,
												end,
												type,
												content)))) {
											//仅当解析生成了webSocket消息
											//将其加入消息列表
											webMessages.add(message);
										}
									}
									this.reader.endArray();
									// Replaces the record's message list even when the array was
									// empty, in which case an empty list is stored.
									transaction.setWebSocketMessages(webMessages);
									break;
								default:
									log.warn("Ignoring webSocket key: {}", webKey);
									this.reader.skipValue();
							}
						}
						this.reader.endObject();
					}
					break;
				//#endregion
				//#region 流程信息
				case "flows":
					//流程对象以Base64编码的Java序列化字符串保存
					this.reader.beginObject();
					while (this.reader.hasNext()) {
						final var flowKey = this.reader.nextName();
						switch (flowKey) {
							case "request":
								final Flow requestFlow;
								// When the string is null or cannot be deserialized as a Flow, the
								// setter is skipped, so the record keeps any flow it already had.
								if (null != (requestFlow = readSerialized(this.reader.nextNullableString(), Flow.class))) {
									transaction.setRequestFlow(requestFlow);
								}
								break;
							case "response":
								final Flow responseFlow;
								if (null != (responseFlow = readSerialized(this.reader.nextNullableString(), Flow.class))) {
									transaction.setResponseFlow(responseFlow);
								}
								break;
							default:
								log.warn("Ignoring flow key: {}", flowKey);
								this.reader.skipValue();
						}
					}
					this.reader.endObject();
					break;
				//#endregion
				default:
					// Unknown top-level keys are consumed whole, including nested objects, so
					// later keys still line up.
					log.warn("Ignoring transaction key: {}", key);
					this.reader.skipValue();
			}
		}
		this.reader.endObject();
		// The object is closed before returning, which leaves the reader just past this
		// transaction, ready for the next one.
		return new ImportedTransaction(transaction, requestBodyFile, responseBodyFile);
	}

	//#region 解析生成HTTP頭部字段集合对象

	private HttpFields readHttpFields(final String protocolVersion) {
		// The field container comes from HttpFieldsFactory for the given version; the first line
		// and the header lines are then added to it in the order they are read.
		final var fields = HttpFieldsFactory.create(protocolVersion);
		this.reader.beginObject();
		while (this.reader.hasNext()) {
			final var key = this.reader.nextName();
			switch (key) {
				case "firstLine":
					fields.setFirstLine(this.reader.nextNullableString());
					break;
				case "headers":
					this.reader.beginArray();
					while (this.reader.hasNext()) {
						// Each array element is a {name, value} object, added in array order, so
						// repeated header names stay as separate entries.
						this.readHeaderLine(fields);
					}
					this.reader.endArray();
					break;
				default:
					log.warn("Ignoring header key: " + key);
					this.reader.skipValue();
			}
		}
		this.reader.endObject();
		return fields;
	}

	private void readHeaderLine(final Fields fields) {
		String name = null;
		String value = null;
		this.reader.beginObject();
		while (this.reader.hasNext()) {
			final var key = this.reader.nextName();
			switch (key) {
				case "name":
					name = this.reader.nextNullableString();
					break;
				case "value":
					value = this.reader.nextNullableString();
					break;
				default:
					log.warn("Ignoring header line key: " + key);
					this.reader.skipValue();
			}
		}
		this.reader.endObject();
		// A line without a name is dropped; a name with a null value is still added.
		if (null != name) {
			fields.addField(name, value);
		}
	}
	//#endregion

	@Nullable
	private static BodyContent readBody(final NullableJsonReader reader) {
		// The body object may carry plain text with a charset, or an encoding name with encoded
		// data. Text wins when present and is turned into bytes by ContentTypes.encodeWith using
		// the charset. Otherwise only "base64" is accepted, and any other encoding throws
		// IllegalStateException. The decoded flag defaults to false when absent. The method is
		// static and takes the reader as a parameter.
		String encoding = null;
		String encoded = null;
		String charset = null;
		String text = null;
		boolean decoded = false;
		reader.beginObject();
		while (reader.hasNext()) {
			final String key = reader.nextName();
			switch (key) {
				case "text":
					text = reader.nextNullableString();
					break;
				case "charset":
					charset = reader.nextNullableString();
					break;
				case "encoding":
					encoding = reader.nextNullableString();
					break;
				case "encoded":
					encoded = reader.nextNullableString();
					break;
				case "decoded":
					decoded = reader.nextBoolean();
					break;
				default:
					log.warn("Ignoring header key: " + key);
					reader.skipValue();
			}
		}
		reader.endObject();
		if (null != text) {
			return new BodyContent(ContentTypes.encodeWith(charset, text), decoded);
		} else if (null != encoding) {
			if ("base64".equals(encoding)) {
				return new BodyContent(java.util.Base64.getDecoder().decode(encoded), decoded);
			} else {
				throw new IllegalStateException("Unsupported body encoding: " + encoding);
			}
		} else {
			return null;
		}
	}

	/**
	 * 将Base64编码的文本解码为bytes[]数组，进行反序列化，生成期望类型的对象。
	 *
	 * @param <T>        泛型
	 * @param encodedTxt 编码后的文本
	 * @param resultType 结果类型（与将要期望生成的匹配的对象类型）
	 * @return 返回通过反序列化生成的读取到的对象，否则为null对象
	 */
	@SneakyThrows
	@SuppressWarnings({"resource", "unchecked", "null"})
	private static <T extends Serializable> @Nullable T readSerialized(final String encodedTxt, final Class<T> resultType) {
		// A null string returns at once without touching any stream.
		if (encodedTxt == null) {
			return null;
		}
		// Base64 decoding happens before the stream is built, so bad input throws
		// IllegalArgumentException here. Through @SneakyThrows, an IOException from the object
		// stream propagates without being declared.
		try (var ois = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(encodedTxt)))) {
			// only the expected class is read; the filter refuses any other before an object of it is made
			ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter(resultType.getName() + ";!*"));
			try {
				// A rejection by the filter surfaces as InvalidClassException. That, like a
				// missing or mismatched class, is logged and answered with null rather than
				// thrown.
				return resultType.cast(ois.readObject());
			} catch (ClassNotFoundException | ClassCastException | InvalidClassException e) {
				log.warn("Failed to deserialize when expecting {}", resultType.getName(), e);
				return null;
			}
		}
	}

	/**
	 * 读取JSON对象源中的字符串集合对象。
	 *
	 * @param <T>      泛型，可写集合的子接口类型
	 * @param creation 创建集合的方式
	 * @return 返回字符串集合
	 */
	private <@NonNull T extends Collection<String>> @Nullable T readStringCollection(final Supplier<T> creation) {
		// A null token gives null rather than an empty collection. Elements are read as nullable,
		// so the result may hold nulls, and the supplier's collection decides whether duplicates
		// and order are kept.
		if (this.reader.peek() == JsonToken.NULL) {
			return null;
		} else {
			final T result = creation.get();
			this.reader.beginArray();
			while (this.reader.hasNext()) {
				result.add(this.reader.nextNullableString());
			}
			this.reader.endArray();
			return result;
		}
	}

	/**
	 * 读取证书集合。
	 *
	 * @param <C> 泛型
	 * @param cf  创建集合的方式
	 * @return 返回证书集合对象
	 */
	private <C extends Collection<@NonNull Certificate>> @Nullable C readCertificates(final Supplier<C> cf) {
		if (this.reader.peek() == JsonToken.NULL) {
			return null;
		} else {
			// An entry that readCertificate cannot build is logged and left out. The stream is
			// still aligned, because readCertificate closes its object before building the
			// certificate.
			final C certificates = cf.get();
			this.reader.beginArray();
			while (this.reader.hasNext()) {
				try {
					final Certificate certificate = readCertificate(this.reader);
					if (certificate != null) {
						certificates.add(certificate);
					}
				} catch (final CertificateException e) {
					log.warn("Failed to read encoded certificate", e);
				}
			}
			this.reader.endArray();
			return certificates;
		}
	}

	/**
	 * 按证书类型与编码内容创建证书对象。
	 *
	 * @param reader 与编码密切联系的可空值处理的JSON可读流对象
	 * @return 返回证书对象
	 * @throws CertificateException 证书无法生成时抛出
	 */
	@Nullable
	private static Certificate readCertificate(final NullableJsonReader reader) throws CertificateException {
		// Both "type" and "encoded" must be present, or null is returned. The type string selects
		// the CertificateFactory, e.g. "X.509", and an unknown type or undecodable bytes throw
		// CertificateException to the caller.
		String certificateType = null;
		byte[] certificateBase64 = null;
		reader.beginObject();
		while (reader.hasNext()) {
			switch (reader.nextName()) {
				case "type":
					certificateType = reader.nextString();
					break;
				case "encoded":
					certificateBase64 = Base64.getDecoder().decode(reader.nextString());
					break;
				default:
					reader.skipValue();
			}
		}
		reader.endObject();
		return null == certificateType || null == certificateBase64 ?
				null :
				CertificateFactory
						.getInstance(certificateType)
						.generateCertificate(new ByteArrayInputStream(certificateBase64));
	}

	/**
	 * Same pattern as the certificate reader: a null token gives null, and entries lacking a type
	 * or data are left out.
	 */
	private <C extends Collection<SSLExtension>> @Nullable C readExtensions(final Supplier<C> cf) {
		if (this.reader.peek() == JsonToken.NULL) {
			return null;
		} else {
			final C extensions = cf.get();
			this.reader.beginArray();
			while (this.reader.hasNext()) {
				final var extension = this.readExtension();
				if (extension != null) {
					extensions.add(extension);
				}
			}
			this.reader.endArray();
			return extensions;
		}
	}

	@Nullable
	private SSLExtension readExtension() {
		// Boxed so that an absent "type" can be told apart from a zero; nextInt still throws on a
		// null token.
		Integer type = null;
		byte[] data = null;
		this.reader.beginObject();
		while (this.reader.hasNext()) {
			switch (this.reader.nextName()) {
				case "type":
					type = this.reader.nextInt();
					break;
				case "data":
					data = Base64.getDecoder().decode(this.reader.nextString());
					break;
				default:
					this.reader.skipValue();
			}
		}
		this.reader.endObject();
		return null == type || null == data ? null : new SSLExtension(type, data);
	}

	private byte @Nullable [] readBytes() {
		// A null token gives null; otherwise the Base64 text is decoded, and malformed text throws
		// IllegalArgumentException.
		final var base64 = this.reader.nextNullableString();
		if (base64 == null) {
			return null;
		}
		return Base64.getDecoder().decode(base64);
	}
}
