package com.xk72.serialization;

import java.io.IOException;

/**
 * Thrown when a value cannot be written or read. It is an IOException, so readers that parse a
 * document can hand it on unwrapped.
 */
public class SerializationException extends IOException {

    public SerializationException(String message) {
        super(message);
    }

    public SerializationException(String message, Throwable cause) {
        super(message, cause);
    }

    public SerializationException(Throwable cause) {
        super(cause);
    }

    /**
     * A single value's text could not be converted by its type support.
     */
    public static class PrimitiveSerializationException extends SerializationException {

        public PrimitiveSerializationException(String message) {
            super(message);
        }

        public PrimitiveSerializationException(Throwable cause) {
            super(cause);
        }
    }

    /**
     * An element names no property of the object being read.
     */
    public static class UnknownObjectPropertyException extends SerializationException {

        public UnknownObjectPropertyException(String message) {
            super(message);
        }
    }
}
