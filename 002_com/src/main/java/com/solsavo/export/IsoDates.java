/*
 * Converts a Date to ISO-8601 text using the offset of the JVM's default zone, and parses such
 * text back; the text must include an offset, and only the instant is kept.
 */
package com.solsavo.export;

import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.util.Date;

public final class IsoDates {

    public static String toIsoString(Date date) {
        ZoneId zone = ZoneId.systemDefault();
        OffsetDateTime dateTime = OffsetDateTime.ofInstant(date.toInstant(), zone);
        return dateTime.toString();
    }

    public static Date parseIsoDate(String dateString) {
        return java.util.Date.from(OffsetDateTime.parse(dateString).toInstant());
    }

}
