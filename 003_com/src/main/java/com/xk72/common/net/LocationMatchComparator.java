/*
 * Orders location matches by location, putting a null location or null field first, then by
 * host-and-port, protocol, path and query in turn, each in natural String order.
 */
package com.xk72.common.net;

import java.util.Comparator;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class LocationMatchComparator implements Comparator {

	private static int compareNullableStrings(String s1, String s2) {
		if (s1 == null && s2 == null) {
			return 0;
		}
		if (s1 == null) {
			return -1;
		}
		if (s2 == null) {
			return 1;
		}
		return s1.compareTo(s2);
	}

	@Override
	public int compare(Object l1, Object l2) {

		// Anything that is not a LocationMatch fails here with ClassCastException.
		final LocationMatch lm1 = (LocationMatch) l1;
		final LocationMatch lm2 = (LocationMatch) l2;

		Location loc1 = lm1.getLocation();
		Location loc2 = lm2.getLocation();

		// two matches without a location are equal
		if (loc1 == null && loc2 == null) {
			return 0;
		}

		int res = 0;
		// Both-null has already returned, so res is nonzero only when exactly one location is
		// null, and that one sorts first.
		if (loc1 != null || loc2 != null) {
			if (loc1 == null) {
				res = -1;
			} else if (loc2 == null) {
				res = 1;
			}
		}

		if (res != 0) {
			return res;
		}

		// compare host and port
		if ((res = compareNullableStrings(lm1.getLocation().getHostAndPort(), lm2.getLocation().getHostAndPort())) != 0) {
			return res;
		}

		// compare protocol
		if ((res = compareNullableStrings(lm1.getLocation().getProtocol(), lm2.getLocation().getProtocol())) != 0) {
			return res;
		}

		// compare path
		if ((res = compareNullableStrings(lm1.getLocation().getPath(), lm2.getLocation().getPath())) != 0) {
			return res;
		}

		// compare query
		if ((res = compareNullableStrings(lm1.getLocation().getQuery(), lm2.getLocation().getQuery())) != 0) {
			return res;
		}

		return 0;
	}
}
