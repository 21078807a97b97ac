/*
 * Writes Date values as ISO-8601 offset date-time strings in UTC and parses such strings back,
 * with one older pattern also accepted on read. Non-string targets on write and non-string sources
 * on read are both rejected.
 */
package com.xk72.serialization.types.simple;

import com.xk72.serialization.SerializationException.PrimitiveSerializationException;
import com.xk72.serialization.TypeSupport;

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
public final class DateSerializer implements TypeSupport {
	/** @see com.xk72.serialization.TypeSupport#getType() */
	@Override
	public final @NonNull Class<Date> getType() {
		return Date.class;
	}

	private static Date parseDate(String source) throws PrimitiveSerializationException {
		try {
			// Instant.from uses the parsed offset to fix the point in time, which is then carried
			// into a Date as epoch milliseconds, so anything finer than a millisecond is dropped.
			return new Date(Instant.from(DateTimeFormatter.ISO_OFFSET_DATE_TIME.parse(source)).toEpochMilli());
		} catch(final DateTimeParseException ex) {
			/* Fall back to the legacy "yyyy-MM-dd HH:mm:ss.S z" format */
			try {
				// A new SimpleDateFormat is built on each call, using the default locale to read
				// the pattern's fields.
				return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S z").parse(source);
			} catch(final ParseException ignored) {
				/* The original ISO parse failure is reported below */
			}
			throw new PrimitiveSerializationException(ex);
		}
	}

	/** @see com.xk72.serialization.TypeSupport#getName() */
	@Override
	public final String getName() {
		return "date";
	}

	/** @see com.xk72.serialization.TypeSupport#write(Object, Set) */
	@Override
	public final Object write(Object source, Set acceptedTypes) {
		Date date = (Date)source;

		if(acceptedTypes.contains(String.class)) {
			// Formatting at UTC writes the offset as Z, so epoch zero becomes
			// "1970-01-01T00:00:00Z", which the ISO branch of parseDate reads back to the same
			// millisecond.
			return  DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(
				OffsetDateTime.ofInstant(date.toInstant(), ZoneId.of("UTC"))
			);
		}

		throw new IllegalStateException();
	}

	/** @see com.xk72.serialization.TypeSupport#read(Object) */
	@Override
	public final Object read(Object source) throws PrimitiveSerializationException {
		if(source instanceof String) {
			return parseDate((String)source);
		}

		// Unlike the other failures in this class, a wrong source type here is reported as a
		// PrimitiveSerializationException.
		throw new PrimitiveSerializationException("Dates can only be serialized as strings");
	}
}
