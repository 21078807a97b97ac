/*
 * Holds one aligned row of a side-by-side diff: an item from each side with its zero-based index,
 * or -1 where that side is empty, plus a change kind. toString prints each present side as its
 * 1-based index and item, joined by a marker for the kind.
 */
package com.solsavo.gui.transaction.diff;

import lombok.Getter;

public final class DiffLine {
	@Getter
	private final Object left;
	@Getter
	private final Object right;
	@Getter
	private final int leftIndex;
	@Getter
	private final int rightIndex;
	@Getter
	private final int type;

	public DiffLine(Object left, int leftIndex, Object right, int rightIndex, int type) {
		this.left = left;
		this.right = right;
		this.type = type;
		this.leftIndex = leftIndex;
		this.rightIndex = rightIndex;
	}

	@Override
	public final String toString() {
		final StringBuilder builder = new StringBuilder();
		if (leftIndex != -1) {
			builder.append(leftIndex + 1); // 1-indexed
			builder.append(' ');
			builder.append(left);
		}
		// Kinds 0 to 3 map to a blank, >, < and |; any other kind prints no marker, so the two
		// sides touch.
		switch (type) {
			case 0:
				builder.append("   ");
				break;
			case 1:
				builder.append(" > "); //$NON-NLS-1$
				break;
			case 2:
				builder.append(" < "); //$NON-NLS-1$
				break;
			case 3:
				builder.append(" | ");
				break;
		}
		if (rightIndex != -1) {
			builder.append(rightIndex + 1);
			builder.append(' ');
			builder.append(right);
		}
		return builder.toString();
	}
}
