/*
 * Orders ModelNode2 objects by ascending getDuration, shortest first; both must be non-null
 * ModelNode2 instances, or the cast or call throws.
 */
package com.solsavo.model;

import java.util.Comparator;

final class TimeComparator implements Comparator {

	@Override
	public final int compare(Object object1, Object object2) {
		ModelNode2 n1 = (ModelNode2) object1;
		ModelNode2 n2 = (ModelNode2) object2;
		long v1 = n1.getDuration();
		long v2 = n2.getDuration();
		
		if (v1 < v2) return -1;
		if (v1 == v2) return 0;
		return 1;
	}

}
