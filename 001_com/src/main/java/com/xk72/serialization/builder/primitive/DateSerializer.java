/*
 * Writes a Date as ISO-8601 text with an offset, always rendered in UTC, and reads it back from
 * that form or from a "yyyy-MM-dd HH:mm:ss.S z" pattern. Only String output and String input are
 * handled; anything else throws.
 */
package com.xk72.serialization.builder.primitive;

import com.xk72.serialization.Converter2;
import com.xk72.serialization.SerializationException.PrimitiveSerializationException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Date;
import java.util.Set;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.NonNullByDefault;

@NonNullByDefault
public final class DateSerializer implements Converter2
{
	private static Date parseDate(final String value) throws PrimitiveSerializationException
	{
		try
		{
			// ISO_OFFSET_DATE_TIME requires an offset, so text without one fails here and falls
			// through to the second pattern; the parsed instant becomes epoch milliseconds for the
			// Date.
			return new Date(Instant.from(DateTimeFormatter.ISO_OFFSET_DATE_TIME.parse(value)).toEpochMilli());
		}
		catch (DateTimeParseException e)
		{
			try
			{
				// A new SimpleDateFormat per call keeps it unshared, since SimpleDateFormat
				// instances are not thread-safe.
				return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S z").parse(value);
			}
			catch (ParseException e1)
			{
				throw new PrimitiveSerializationException(e);
			}
		}
	}

	@Override
	public final @NonNull Class<Date> getType()
	{
		return Date.class;
	}

	@Override
	public final String getName()
	{
		return "date";
	}

	@Override
	public final Object convertTo(Object obj, Set<? extends Class<?>> types)
	{
		Date date = (Date) obj;

		if (types.contains(String.class))
			return DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(OffsetDateTime.ofInstant(date.toInstant(), ZoneId.of("UTC")));
		else
			throw new IllegalStateException();
	}

	@Override
	public final Object fromInput(Object obj) throws PrimitiveSerializationException
	{
		if (obj instanceof String)
			return parseDate((String) obj);
		else
			throw new PrimitiveSerializationException("Dates can only be serialized as strings");
	}
}
