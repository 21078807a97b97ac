/*
 * JDialog subclass whose setTitle ignores an empty title and keeps the current one; null still
 * passes through.
 */
package com.solsavo.gui.utils;

import java.awt.Frame;

import javax.swing.JDialog;

public class BaseDialog extends JDialog {
	BaseDialog(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
	}

	@Override
	public void setTitle(String title) {
		if(!"".equals(title)) {
			super.setTitle(title);
		}
	}
}
