/*
 * Gson JsonReader with read methods that consume a JSON null instead of failing on it, returning
 * null or a default.
 */
package com.xk72.util2;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.Reader;

public final class NullSafeJsonReader extends JsonReader {

   public NullSafeJsonReader(Reader reader) {
      super(reader);
   }

   public final String nextStringOrNull() throws IOException {
      if (peek()==JsonToken.NULL) {
         // peek does not consume the token, so nextNull is needed to move past the null before
         // returning.
         nextNull();
         return null;
      }
      else return super.nextString();
   }

   public final int nextIntOrDefault() throws IOException {
      if (peek()==JsonToken.NULL) {
         nextNull();
         // A JSON null reads as -1.
         return -1;
      }
      else return nextInt();
   }

   public final Long nextLongOrNull() throws IOException {
      if (peek()==JsonToken.NULL) {
         nextNull();
         return null;
      }
      else return nextLong();
   }
}
