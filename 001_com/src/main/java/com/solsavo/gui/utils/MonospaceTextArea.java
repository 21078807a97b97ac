package com.solsavo.gui.utils;

import java.awt.Font;

import javax.swing.plaf.FontUIResource;

class MonospaceTextArea extends MyJTextArea {
	MonospaceTextArea(String text) {
		super(text);
	}

	/**
	 * Only look-and-feel fonts are swapped for Monospaced, keeping their style and size. Fonts set
	 * explicitly are kept as given.
	 */
	@Override public void setFont(Font font) {
		if(font instanceof FontUIResource) {
			super.setFont(new FontUIResource(
				"Monospaced", font.getStyle(), font.getSize()));
		}else{
			super.setFont(font);
		}
	}
}
