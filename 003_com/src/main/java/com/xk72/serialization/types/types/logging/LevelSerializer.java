/*
 * Converts java.util.logging.Level values to and from their name strings for the serialization
 * layer, under the name loggingLevel. String is the only form it supports in either direction.
 */
package com.xk72.serialization.types.types.logging;

import com.xk72.serialization.SerializationException;
import com.xk72.serialization.TypeSupport;

import java.util.Set;
import java.util.logging.Level;

import org.eclipse.jdt.annotation.NonNullByDefault;

@NonNullByDefault
public final class LevelSerializer implements TypeSupport
{
	@Override
	public final Class<Level> getType()
    {
    	return Level.class;
    }

	@Override
	public final String getName()
	{
		return "loggingLevel";
	}

	@Override
	public final Object write( Object value, Set types ) throws SerializationException
	{
		Level l = (Level)value;

	    // The caller lists the forms it accepts in types. If String is not among them, the write
	    // fails rather than picking another form.
	    if( types.contains( String.class ) )
	        return l.getName();

	    throw new SerializationException( "Level is only supported serialized to string" );
	}

	@Override
	public final Object read( Object object ) throws SerializationException
	{
		if( object instanceof String )
		{
			// Level.parse accepts a level name or an integer value. It throws
			// IllegalArgumentException for unknown text, and this method does not turn that into a
			// SerializationException.
			return Level.parse( (String)object );
		}

	    throw new SerializationException( "Level is only supported serialized to string" );
	}
}
