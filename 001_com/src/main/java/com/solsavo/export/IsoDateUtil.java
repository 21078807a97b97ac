/*
 * Converts Dates to and from ISO-8601 offset date-time text; format uses the system default zone's
 * offset, and parse needs an explicit offset.
 */
package com.solsavo.export;

import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.util.Date;

public final class IsoDateUtil {

    public static String format(Date date) {
        final ZoneId zone = ZoneId.systemDefault();
        return OffsetDateTime.ofInstant(date.toInstant(), zone).toString();
    }

    public static Date parse(String string) {
        return Date.from(OffsetDateTime.parse(string).toInstant());
    }
}
