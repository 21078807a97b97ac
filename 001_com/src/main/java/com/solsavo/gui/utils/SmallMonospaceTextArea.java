package com.solsavo.gui.utils;

import java.awt.Font;

import javax.swing.plaf.FontUIResource;

class SmallMonospaceTextArea extends MyJTextArea {
	SmallMonospaceTextArea(String text) {
		super(text);
	}

	/**
	 * Look-and-feel fonts become Monospaced at 80% size, so 12 becomes 10 (9.6 rounded). Explicit
	 * fonts stay.
	 */
	@Override public void setFont(Font font) {
		if(font instanceof FontUIResource) {
			super.setFont(new FontUIResource(
				"Monospaced", font.getStyle(),
				(int)Math.round(font.getSize() * 0.8)));
		}else{
			super.setFont(font);
		}
	}
}
