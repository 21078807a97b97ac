/*
 * Holds one TLS extension as its numeric type and raw bytes; Lombok's @Value adds getters, equals
 * and hashCode.
 */
package com.xk72.proxy.ssl;

import java.io.Serializable;

import lombok.Value;

@Value
public class SSLExtension implements Serializable {
   private static final long serialVersionUID = 5472812825558780993L;
   private final int type;
   private final byte[] data;

   public SSLExtension(int type, byte[] data) {
      this.type = type;
      this.data = data;
   }
}
