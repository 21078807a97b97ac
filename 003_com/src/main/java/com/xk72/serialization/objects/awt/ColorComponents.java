package com.xk72.serialization.objects.awt;

import lombok.Getter;

/**
 * POJO for maintaining the color components of {@link java.awt.Color} references.
 */
public final class ColorComponents {
	/**
	 * Alpha defaults to 255, so input without an "alpha" field yields an opaque color. The other
	 * components default to 0.
	 */
	@Getter private int red, green, blue, alpha = 255;

	public final void setRed(int red) {
		this.red = red;
	}

	public final void setGreen(int green) {
		this.green = green;
	}

	public final void setBlue(int blue) {
		this.blue = blue;
	}

	public final void setAlpha(int alpha) {
		this.alpha = alpha;
	}
}
