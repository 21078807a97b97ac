package com.solsavo.gui.find;

import com.solsavo.model.ModelNode2;

import java.util.Comparator;

/**
 * Orders search hits by section flags and then by start offset; search hits
 * sort before any other nodes
 */
public final class NodeOrderComparator implements Comparator {

	@Override
	public final int compare(Object o1, Object o2) {
		// Both arguments must be ModelNode2; anything else throws ClassCastException.
		ModelNode2 n1 = (ModelNode2) o1;
		ModelNode2 n2 = (ModelNode2) o2;
		if (n1 instanceof SearchHit && n2 instanceof SearchHit) {
			SearchHit hit1 = (SearchHit) n1;
			SearchHit hit2 = (SearchHit) n2;
			// sort by message section first
			if (hit1.getFlags() < hit2.getFlags()) {
				return -1;
			} else if (hit1.getFlags() > hit2.getFlags()) {
				return 1;
			}
			// sort by relative hit position in sections of the message
			if (hit1.getStart() < hit2.getStart()) {
				return -1;
			} else if (hit1.getStart() > hit2.getStart()) {
				return 1;
			}
		} else if (n1 instanceof SearchHit) {
			return -1;
		} else if (n2 instanceof SearchHit) {
			return 1;
		}
		// Two non-hit nodes, or hits with equal flags and start, compare as equal.
		return 0;
	}

}
