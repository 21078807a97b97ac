package com.solsavo.model;

import java.util.Comparator;

public final class NameComparator implements Comparator {

	public static final NameComparator INSTANCE = new NameComparator();

	private NameComparator() {
	}

	/**
	 * Case-insensitive order by toString(), or by the host name for Host2 nodes. Null nodes or
	 * names sort first, and two nulls compare equal. Share INSTANCE rather than constructing one.
	 */
	@Override
	public final int compare(Object object1, Object object2) {
		ModelNode2 modelNode1 = (ModelNode2) object1;
		ModelNode2 modelNode2 = (ModelNode2) object2;

		String node1String = (modelNode1 != null) ? modelNode1.toString() : null;
		String node2String = (modelNode2 != null) ? modelNode2.toString() : null;
		if (modelNode1 instanceof Host2) {
			node1String = ((Host2) modelNode1).getHost();
		}
		if (modelNode2 instanceof Host2) {
			node2String = ((Host2) modelNode2).getHost();
		}
		if (node1String == null && node2String == null)
			return 0;
		if (node1String == null)
			return -1;
		if (node2String == null)
			return 1;
		return node1String.compareToIgnoreCase(node2String);
	}

}
