/*
 * Builds a short one-line summary of a transaction for display and caches it per record. AMF
 * request bodies give a comma-separated list of their RPC method names, and JSON request bodies
 * give their method field. Failing those, image responses give their pixel size and Flash
 * responses give their size, version and frame rate. Results sit in a WeakHashMap keyed by record,
 * so an entry goes once its record is no longer strongly reachable.
 */
package com.solsavo.gui.session;

import com.solsavo.gui.lib.ImageInfo;
import com.solsavo.gui.transaction.viewers.json.JSONViewerBase;
import com.solsavo.model.TransactionRecord;
import com.elnera.AMFContext;
import com.xk72.amf.rpc.RpcMessage;
import com.xk72.amf.rpc.AMFRPC;
import com.xk72.amf.rpc.AMFRPC.AMFMethodList;
import com.xk72.json.OrderedJsonObject;
import com.xk72.proxy.Fields;
import com.xk72.proxy.lib.CompressionUtils.ContentEncodingException;
import com.xk72.proxy.lib.CompressionUtils.UnsupportedContentEncodingException;
import com.xk72.proxy.lib.ContentTypes;

import java.io.IOException;
import java.util.WeakHashMap;

import org.swf.tags.SwfReader;
import org.json.JSONException;
import org.json.JSONObject;

public final class TransactionSummaries {
   // only non-null summaries are cached
   private static WeakHashMap<TransactionRecord, Object> cache = new WeakHashMap<>();

   public static Object getSummary(TransactionRecord source) {
      synchronized(cache) {
         // containsKey before get tells a cached entry apart from an absent one; records with no
         // summary are never stored and are recomputed on every call.
         if (cache.containsKey(source)) {
            return cache.get(source);
         }
      }

      Object summary;
      // Computed outside the map lock, so a slow decode does not block other lookups; two threads
      // may compute the same record, and the later put wins.
      if ((summary = computeSummary(source)) != null) {
         synchronized(cache) {
            cache.put(source, summary);
         }
      }

      return summary;
   }

   private static Object computeSummary(TransactionRecord source) {
      // Locks the record while its headers and bodies are read.
      synchronized(source) {
         Fields headers;
         try {
            if ((headers = source.getRequestHeader()) != null && source.hasRequestBody()) {
               String mimeType;
               // AMF is checked before JSON, so an AMF body never reaches the JSON branch.
               if ((mimeType = ContentTypes.resolveMimeType(headers, true, source.getPath())) != null && (mimeType.equals("application/x-amf") || mimeType.equals("application/x-amf3-object"))) {
                  AMFContext context = new AMFContext();
                  AMFMethodList methods = AMFRPC.getMethods(source, AMFRPC.decode(source.getDecodedRequestBody(), context), null);
                  StringBuilder sb = new StringBuilder();

                  for (RpcMessage m : methods) {
                     // The separator goes before every name but the first, e.g. names a, b and c
                     // give "a, b, c".
                     if (sb.length() > 0) {
                        sb.append(", ");
                     }

                     sb.append(m.getName());
                  }

                  return sb.toString();
               }

               if (JSONViewerBase.isJsonContent(mimeType, headers, null)) {
                  try {
                     // A body that is not a JSON object, or has no string method field, throws
                     // JSONException, which is swallowed so the response side is tried next.
                     JSONObject obj = (JSONObject)new OrderedJsonObject(ContentTypes.resolveCharset(headers, source.getDecodedRequestBody()));
                     return obj.getString("method");
                  } catch (JSONException e) {
                  }
               }
            }

            if ((headers = source.getResponseHeader()) != null && source.hasResponseBody()) {
               String mimeType;
               // Images are tried before the Flash check; an image that ImageInfo cannot read
               // falls through to it.
               if ((mimeType = ContentTypes.resolveMimeType(headers, false, source.getPath())) != null && mimeType.startsWith("image/")) {
                  ImageInfo imageInfo = new ImageInfo();
                  imageInfo.load(source.getDecodedResponseBodyStream());
                  if (imageInfo.isValid()) {
                     return imageInfo.getWidth() + " × " + imageInfo.getHeight();
                  }
               }

               // Because && binds tighter than ||, the declared type and the content sniff are
               // alternatives: a body that starts like SWF is parsed whatever its declared type.
               if (mimeType != null && mimeType.equals("application/x-shockwave-flash") || SwfReader.isSwf(source.getDecodedResponseBodyStream())) {
                  SwfReader swfInfo = new SwfReader();
                  swfInfo.read(source.getDecodedResponseBodyStream());
                  // SWF sizes are given in twips, 20 to a pixel
                  return swfInfo.getFrameSize().getWidth() / 20L + " × " + swfInfo.getFrameSize().getHeight() / 20L + " v" + swfInfo.getVersion() + " " + swfInfo.getFrameRate() + "fps";
               }
            }

            return null;
         } catch (IOException | UnsupportedContentEncodingException e) {
            return null;
         }
      }
   }
}
