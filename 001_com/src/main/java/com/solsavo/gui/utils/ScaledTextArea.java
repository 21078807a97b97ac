package com.solsavo.gui.utils;

import java.awt.Font;

import javax.swing.plaf.FontUIResource;

class ScaledTextArea extends MyJTextArea {
	/**
	 * Smaller font, does not assume monospace font
	 */
	ScaledTextArea(String text, int prefWidth) {
		super(text, prefWidth);
	}

	/**
	 * Look-and-feel fonts shrink to 80% and are rounded, so 13 becomes 10 (10.4). Explicit fonts
	 * are left unchanged.
	 */
	@Override public void setFont(Font font) {
		if(font instanceof FontUIResource) {
			super.setFont(new FontUIResource(
				font.getFamily(), font.getStyle(),
				(int)Math.round(font.getSize() * 0.8)));
		}else{
			super.setFont(font);
		}
	}
}
