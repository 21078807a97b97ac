/*
 * Turns any action event into a call to CharlesFrame.bringToFront and ignores the event itself;
 * install attaches it to tray icon clicks.
 */
package com.solsavo.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class BringToFrontListener implements ActionListener {
	private CharlesFrame frame;

	BringToFrontListener(CharlesFrame charlesFrame) {
		this.frame = charlesFrame;
	}

	@Override
	public final void actionPerformed(ActionEvent ev) {
		frame.bringToFront();
	}
}
