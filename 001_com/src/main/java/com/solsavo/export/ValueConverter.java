/*
 * Holds static conversions between model values and the strings used in session files. Formatters
 * map null to null, and parsers map null, empty or unparsable input to -1 or null instead of
 * failing, except parseDate, which rethrows a parse error as an undeclared IOException.
 */
package com.solsavo.export;

import com.xk72.common.net.util.AddressUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.time.format.DateTimeParseException;
import java.util.Date;

interface ValueConverter {

   static boolean containsInvalidXmlChars(String str) {
      for (int i = 0, length = str.length(); i < length; i++) {
         final char ch = str.charAt(i);
         // Surrogate halves (0xD800 to 0xDFFF) match no allowed range, so text with characters
         // outside the Basic Multilingual Plane is reported as containing invalid characters.
         if (ch != 0x9 && ch != 0xA && ch != 0xD && !(ch >= 0x20 && ch <= 0xD7FF) && !(ch >= 0xE000 && ch <= 0xFFFD) && !(ch >= 0x10000 && ch <= 0x10FFFF)) {
            return true;
         }
      }
      return false;
   }

   static String formatAddress(InetAddress address) {
      return address == null ? null : address.toString();
   }

   static String formatDate(Date date) {
      return date == null ? null : IsoDateUtil.format(date);
   }

   static String formatDateMillis(Date date) {
      return date == null ? null : Long.toString(date.getTime());
   }

   static String formatLong(Long value) {
      return value == null ? null : value.toString();
   }

   static String formatLongMillis(Long value) {
      return value == null ? null : value.toString();
   }

   /**
    * This takes a primitive, so unlike the other formatters it never returns null.
    */
   static String formatLongValue(long value) {
      return Long.toString(value);
   }

   // String -> value parsers

   static int parseIntOrDefault(String value) {
      // -1 is the marker for absent input, the same value used for an unset port.
      if (value == null || value.length() == 0) {
         return -1;
      }
      try {
         return Integer.parseInt(value);
      } catch (NumberFormatException ex) {
         return -1;
      }
   }

   static InetAddress parseAddress(String value) {
      if (value == null || value.length() == 0) {
         return null;
      }
      try {
         return AddressUtil.resolveAddress(value);
      } catch (UnknownHostException ex) {
         return null;
      }
   }

   static Date parseDate(String value) {
      if (value == null) {
         return null;
      }
      try {
         return IsoDateUtil.parse(value);
      } catch (DateTimeParseException ex) {
         // The parse error is wrapped in IOException and thrown without being declared.
         throw sneakyThrow(new IOException(ex));
      }
   }

   static Date parseDateMillis(String value) {
      // Because this reuses parseLong, bad input yields a null date rather than an exception.
      final Long millis = parseLong(value);
      return millis == null ? null : new Date(millis);
   }

   static Long parseLong(String value) {
      if (value == null || value.length() == 0) {
         return null;
      }
      try {
         return Long.parseLong(value);
      } catch (NumberFormatException ex) {
         return null;
      }
   }

   // Throws a checked exception without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
