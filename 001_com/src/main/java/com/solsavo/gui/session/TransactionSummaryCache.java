/*
 * Produces a short text summary for a recorded transaction and keeps it in a weak map keyed by
 * that transaction, so an entry can go once the transaction is unreachable elsewhere. An AMF
 * request is summarised by its method names and a JSON request by its "method" field. An image
 * response gives its width × height, and a Flash response its frame size, version and frame rate.
 * A null result is not cached, so such a transaction is examined again on each call.
 */
package com.solsavo.gui.session;

import com.solsavo.gui.lib.ImageInfo;
import com.solsavo.gui.transaction.viewers.json.JSONViewerBase;
import com.solsavo.model.TransactionRecord;
import com.elnera.AMFContext;
import com.xk72.amf.rpc.AMFRPC;
import com.xk72.amf.rpc.AMFRPC.AMFMethodList;
import com.xk72.amf.rpc.RpcMessage;
import com.xk72.json.OrderedJsonObject;
import com.xk72.proxy.Fields;
import com.xk72.proxy.lib.BodyTextDecoder;

import java.io.IOException;
import java.util.WeakHashMap;

import org.swf.tags.SwfReader;
import org.json.JSONException;
import org.json.JSONObject;

public final class TransactionSummaryCache {
	private static WeakHashMap<TransactionRecord, Object> cache = new WeakHashMap<TransactionRecord, Object>();
	
	public static Object getSummary(TransactionRecord exchange) {
		synchronized (cache) {
			if (cache.containsKey(exchange)) {
				return cache.get(exchange);
			}
		}

		// Computed outside the cache lock, so two threads may compute the same summary, and the
		// later put wins.
		Object rawValue = computeSummary(exchange);

		if (rawValue != null) {
			synchronized (cache) {
				cache.put(exchange, rawValue);
			}
		}
		
		return rawValue;
	}

	private static Object computeSummary(TransactionRecord exchange) {
		synchronized (exchange) {
			try {
				Fields headers;
				if ((headers = exchange.getRequestHeader()) != null && exchange.hasRequestBody()) {
					String contentType = BodyTextDecoder.getContentType(headers, true, exchange.getPath());
					if (contentType != null
							&& (contentType.equals("application/x-amf") || contentType.equals("application/x-amf3-object"))) {
						AMFContext codec = new AMFContext();
						AMFMethodList methodList = AMFRPC.getMethods(
								exchange,
								AMFRPC.decode(exchange.getDecodedRequestBody(), codec),
								null);
						StringBuffer methodNames = new StringBuffer();
						for (RpcMessage method : methodList) {
							if (methodNames.length() > 0) {
								methodNames.append(", ");
							}
							methodNames.append(method.getName());
						}
						return methodNames.toString();
					}

					if (JSONViewerBase.isJsonContent(contentType, headers, null)) {
						try {
							JSONObject object = new OrderedJsonObject(BodyTextDecoder.decodeText(headers, exchange.getDecodedRequestBody()));
							// When the body cannot be parsed or has no "method" string, the
							// JSONException is swallowed and the response is tried next.
							return object.getString("method");
						} catch (JSONException e) {
						}
					}
				}
				if ((headers = exchange.getResponseHeader()) != null && exchange.hasResponseBody()) {
					String contentType = BodyTextDecoder.getContentType(headers, false, exchange.getPath());
					if (contentType != null && contentType.startsWith("image/")) {
						ImageInfo imageInfo = new ImageInfo();
						imageInfo.read(exchange.getDecodedResponseStream());
						
						if (imageInfo.isValid()) {
							return imageInfo.getWidth() + " \u00d7 " + imageInfo.getHeight();
						}
					}
					if ((contentType != null && contentType.equals("application/x-shockwave-flash")) || SwfReader.isSwf(exchange.getDecodedResponseStream())) {
						SwfReader reader = new SwfReader();

						reader.read(exchange.getDecodedResponseStream());

						// SWF frame sizes are in twips, twenty per pixel; for example a width of
						// 11000 twips reads as 550, and integer division drops any remainder.
						return (reader.getFrameSize().getWidth() / 20L) + " \u00d7 " + (reader.getFrameSize().getHeight() / 20L) + " v" + reader.getVersion() + " " + reader.getFrameRate() + "fps";
					}
				}
			} catch (IOException e) {
			}
		}
		// Reached when no format applies or when reading a body threw IOException.
		return null;
	}
}
