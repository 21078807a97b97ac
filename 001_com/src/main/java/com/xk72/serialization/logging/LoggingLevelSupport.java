/*
 * Converts java.util.logging.Level to and from its name string, registered under the support name
 * loggingLevel. Any other target form or source form fails with SerializationException.
 */
package com.xk72.serialization.logging;

import com.xk72.serialization.Converter2;
import com.xk72.serialization.SerializationException;

import java.util.Set;
import java.util.logging.Level;

import org.eclipse.jdt.annotation.NonNullByDefault;

@NonNullByDefault
public final class LoggingLevelSupport implements Converter2 {

    @Override
    public final Class<Level> getType() {
        return Level.class;
    }

    @Override
    public final String getName() {
        return "loggingLevel";
    }

    @Override
    public final Object serialize(final Object o, final Set preferredType) throws SerializationException {
        final Level l = (Level)o;
        if (preferredType.contains(String.class)) {
            // getName gives the symbolic name, so Level.INFO is written as INFO.
            return l.getName();
        }
        throw new SerializationException("Level is only supported serialized to string");
    }

    @Override
    public final Object deserialize(final Object o) throws SerializationException {
        if (o instanceof String) {
            // Level.parse accepts level names and numeric strings. An unknown value throws
            // IllegalArgumentException rather than SerializationException.
            return Level.parse((String)o);
        }
        throw new SerializationException("Level is only supported serialized to string");
    }

}
