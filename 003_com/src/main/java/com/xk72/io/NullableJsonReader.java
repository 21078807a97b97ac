/*
 * Extends Gson's JsonReader so that a JSON null reads as a sentinel value instead of throwing.
 */
package com.xk72.io;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.Reader;

public final class NullableJsonReader extends JsonReader {
    public NullableJsonReader(final Reader in) {
        super(in);
    }
    
    public final String
    nextStringOrNull() throws IOException {
        // The null token is consumed with nextNull so that the reader moves past it, just as it
        // would after a real value.
        if (this.peek() == JsonToken.NULL) {
            this.nextNull();
            return null;
        }
        
        return super.nextString();
    }
    
    public final int
    nextIntOrMinusOne() throws IOException {
        // A JSON null reads as -1, so a literal -1 in the input gives the same result.
        if (this.peek() == JsonToken.NULL) {
            this.nextNull();
            return -1;
        }
        
        return super.nextInt();    
    }
    
    public final Long
    nextLongOrNull() throws IOException {
        if (this.peek() == JsonToken.NULL) {
            this.nextNull();
            return null;
        }
        
        return super.nextLong();
    }
}
