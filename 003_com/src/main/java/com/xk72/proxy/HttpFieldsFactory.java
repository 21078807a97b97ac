/*
 * Picks a header-field container from a protocol string. Exact names are tested first, then the
 * "h3-" prefix, then a numeric version after a slash, and anything else falls back to plain
 * HttpFields.
 */
package com.xk72.proxy;

import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.http2.Http2Fields;
import com.xk72.proxy.http2.Http3Fields;

public final class HttpFieldsFactory {

   public static HttpFields forProtocol(String protocol) {
      if (protocol.equalsIgnoreCase("HTTP/2.0")) {
         return new Http2Fields();
      } else if (protocol.equalsIgnoreCase("h3")) {
         return new Http3Fields();
      } else if (protocol.equalsIgnoreCase("HTTP/1.0") || protocol.equalsIgnoreCase("HTTP/1.1")) {
         return new HttpFields();
      } else if (protocol.startsWith("h3-")) {
         return new Http3Fields();
      } else {
         int slashIndex = protocol.indexOf('/');
         if (slashIndex != -1) {
            try {
               // "FOO/2.5" parses to 2.5 and gives Http2Fields; a non-numeric suffix such as
               // "HTTP/x" throws and drops to the default.
               double version = Double.parseDouble(protocol.substring(slashIndex + 1));
               if (version >= 3) {
                  return new Http3Fields();
               } else if (version >= 2) {
                  return new Http2Fields();
               } else {
                  return new HttpFields();
               }
            } catch (NumberFormatException e) {
               // ignore
            }
         }
      }
      return new HttpFields();
   }
}
