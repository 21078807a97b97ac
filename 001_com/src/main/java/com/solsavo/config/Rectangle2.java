/*
 * Plain int rectangle with x, y, width and height and Lombok accessors.
 */
package com.solsavo.config;

import lombok.Data;

@Data
public final class Rectangle2 {
	private int x, y, width, height;

	public Rectangle2() {
	}

	public Rectangle2(int _x, int _y, int _width, int _height) {
		x = _x;
		y = _y;
		width = _width;
		height = _height;
	}

	@Override
	public String toString() {
		return "Rectangle(x=" + getX() + ", y=" + getY() + ", width=" + getWidth() + ", height=" + getHeight() + ")";
	}
}
