/*
 * Builds a short text description of a transaction. The request is tried first: an AMF body gives
 * its method names joined by commas, and a JSON body gives its "method" field. Otherwise an image
 * response gives its pixel size, and a Flash response gives its stage size, version and frame
 * rate. Results are cached per transaction in a weak map; null results are never cached, so they
 * are recomputed on each call.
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
import com.xk72.proxy.lib.CompressionUtils.ContentEncodingException;
import com.xk72.proxy.lib.CompressionUtils.UnsupportedContentEncodingException;
import com.xk72.proxy.lib.ContentTypeUtils;

import java.io.IOException;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.swf.tags.SwfReader;

public final class TransactionDescriber {
	/**
	 * Weak keys let an entry go once nothing else holds its transaction. Every access is
	 * synchronized on the map.
	 */
	private static WeakHashMap<TransactionRecord, Object> descriptionCache = new WeakHashMap<>();

	public static Object describe(TransactionRecord transaction) {
		synchronized (descriptionCache) {
			if (descriptionCache.containsKey(transaction)) {
				return descriptionCache.get(transaction);
			}
		}

		// computed without holding the cache lock
		Object description = computeDescription(transaction);

		// Two threads may both compute a missing description; the later put simply replaces the
		// earlier one.
		if (description != null) {
			synchronized (descriptionCache) {
				descriptionCache.put(transaction, description);
			}
		}
		return description;
	}

	private static Object computeDescription(TransactionRecord transaction) {
		synchronized (transaction) {
			try {
				Fields requestHeader = transaction.getRequestHeader();
				if (requestHeader != null && transaction.hasRequestBody()) {
					String mediaType = ContentTypeUtils.getMediaTypeOrGuess(requestHeader, true, transaction.getPath());
					if (mediaType != null) {
						if (mediaType.equals("application/x-amf") || mediaType.equals("application/x-amf3-object")) {
							AMFContext ctx = new AMFContext();
							AMFMethodList methods = AMFRPC.getMethods(transaction,
									AMFRPC.decode(transaction.getDecodedRequestBody(), ctx), null);

							StringBuilder b = new StringBuilder();
							for (RpcMessage method : methods) {
								// For example, methods getUser and save give "getUser, save".
								if (b.length() > 0) {
									b.append(", ");
								}
								b.append(method.getName());
							}

							return b.toString();
						}
					}

					// Also reached for requests whose media type is not AMF, including a null
					// media type.
					if (JSONViewerBase.isJsonContent(mediaType, requestHeader, null)) {
						try {
							OrderedJsonObject json = new OrderedJsonObject(ContentTypeUtils
									.detectCharset(requestHeader, transaction.getDecodedRequestBody()));
							// If JSONException is thrown, the response is tried next instead.
							return json.getString("method");
						} catch (JSONException e) {
							// no method name available
						}
					}
				}

				Fields responseHeader = transaction.getResponseHeader();
				if (responseHeader != null && transaction.hasResponseBody()) {
					String mediaType = ContentTypeUtils.getMediaTypeOrGuess(responseHeader, false, transaction.getPath());
					if (mediaType != null && mediaType.startsWith("image/")) {
						ImageInfo image = new ImageInfo();
						image.setInput(transaction.getDecodedResponseBodyStream());

						// A failed image check falls through to the Flash test below.
						if (image.check()) {
							return image.getWidth() + " × " + image.getHeight();
						}
					}

					if ((mediaType != null && mediaType.equals("application/x-shockwave-flash"))
							|| SwfReader.isSwf(transaction.getDecodedResponseBodyStream())) {
						SwfReader sw = new SwfReader();
						sw.read(transaction.getDecodedResponseBodyStream());

						// SWF frame sizes are in twips, 20 per pixel, so a width of 11000 twips is
						// shown as 550.
						String desc = (sw.getFrameSize().getWidth() / 20L) + " × " + (sw.getFrameSize().getHeight() / 20L)
								+ " v" + sw.getVersion() + " " + sw.getFrameRate() + "fps";
						return desc;
					}
				}
			} catch (IOException | UnsupportedContentEncodingException e) {
				// not relevant
			}
		}
		// Reached when nothing matched or reading failed, and describe then leaves the cache
		// untouched.
		return null;
	}
}
