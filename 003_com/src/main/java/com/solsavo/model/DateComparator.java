/*
 * Orders two dated items by date, with a null date sorting before any non-null date.
 */
package com.solsavo.model;

public final class DateComparator {

    public static int compareDates(DatedItem d1, DatedItem d2) {
        var dateOne = d1.getDate();
        var dateTwo = d2.getDate();

        // The identity check also catches two null dates, which count as equal.
        if (dateOne == dateTwo) {
            return 0;
        } else if (dateOne == null) {
            return -1;
        } else if (dateTwo == null) {
            return 1;
        } else {
            return dateOne.compareTo(dateTwo);
        }
    }

}
