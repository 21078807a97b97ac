package com.solsavo.export;

import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.util.Date;

/**
 * Date conversion utilities.
 */
public final class IsoDateUtil
{
    /**
     * Converts a date to ISO-8601 format.
     */
    public static String toIsoString(Date date)
    {
        // The output carries the local zone's offset, such as "+01:00", which parseIsoDate needs
        // in order to parse.
        ZoneId systemDefault = ZoneId.systemDefault();
        return OffsetDateTime.ofInstant(date.toInstant(), systemDefault).toString();
    }

    /**
     * Parses an ISO-8601 date.
     */
    public static Date parseIsoDate(String dateString)
    {
        return Date.from(OffsetDateTime.parse(dateString).toInstant());
    }
}
