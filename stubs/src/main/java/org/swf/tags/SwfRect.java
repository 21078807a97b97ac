// Part of the SWF reader stand-in (org.swf.tags, an outside reader that no registry serves):
// a RECT record, in twips (20 to a pixel).
package org.swf.tags;

public final class SwfRect {

	private final int xMin;
	private final int xMax;
	private final int yMin;
	private final int yMax;

	SwfRect(int xMin, int xMax, int yMin, int yMax) {
		this.xMin = xMin;
		this.xMax = xMax;
		this.yMin = yMin;
		this.yMax = yMax;
	}

	public int getWidth() {
		return xMax - xMin;
	}

	public int getHeight() {
		return yMax - yMin;
	}
}
