/*
 * Runs the open-file action. It builds a file chooser whose default filter is a new esdx that
 * takes the yFVT() value of each of the ten filters held by the outer ZxYx. Those ten filters are
 * also listed on their own. The user may pick several files, and the chosen array goes to
 * outer.yFVT. Any exception from that call is printed and shown to the user in an error dialog.
 */
package com.solsavo.gui;

import com.solsavo.Strings_;
import com.solsavo.gui.actions.CharlesAction;
import com.solsavo.gui.lib.ExtendedJOptionPane;

import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;

import javax.swing.JFileChooser;

public class CharlesGUIFileManager$1 extends CharlesAction {
	/**
	 * Shared owner of the ten filters and of the open call; it is set once by the constructor.
	 */
	final ZxYx outer;

	CharlesGUIFileManager$1(final ZxYx outer, final Strings_ name, final Strings_ description) {
		super(name, description);
		this.outer = outer;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		final JFileChooser jFileChooser = com.solsavo.gui.utils.ZLDa.yFVT();
		// The combined filter is built from scratch on every action, so each dialog gets a fresh
		// instance that is not shared with earlier choosers.
		final com.solsavo.lib.esdx allAvailableSessionsFileFilter;
		(allAvailableSessionsFileFilter = new com.solsavo.lib.esdx()).yFVT(outer.yFVT.yFVT());
		allAvailableSessionsFileFilter.yFVT(outer.obqg.yFVT());
		allAvailableSessionsFileFilter.yFVT(outer.JNdm.yFVT());
		allAvailableSessionsFileFilter.yFVT(outer.wCah.yFVT());
		allAvailableSessionsFileFilter.yFVT(outer.ktdK.yFVT());
		allAvailableSessionsFileFilter.yFVT(outer.EIKb.yFVT());
		allAvailableSessionsFileFilter.yFVT(outer.Vcev.yFVT());
		allAvailableSessionsFileFilter.yFVT(outer.hAlE.yFVT());
		allAvailableSessionsFileFilter.yFVT(outer.pFoZ.yFVT());
		allAvailableSessionsFileFilter.yFVT(outer.Nobs.yFVT());
		allAvailableSessionsFileFilter.obqg("All Available");
		allAvailableSessionsFileFilter.obqg();
		// The combined filter is added first so it heads the list, ahead of the ten single
		// filters.
		jFileChooser.addChoosableFileFilter(allAvailableSessionsFileFilter);
		jFileChooser.addChoosableFileFilter(outer.yFVT);
		jFileChooser.addChoosableFileFilter(outer.obqg);
		jFileChooser.addChoosableFileFilter(outer.JNdm);
		jFileChooser.addChoosableFileFilter(outer.wCah);
		jFileChooser.addChoosableFileFilter(outer.ktdK);
		jFileChooser.addChoosableFileFilter(outer.EIKb);
		jFileChooser.addChoosableFileFilter(outer.Vcev);
		jFileChooser.addChoosableFileFilter(outer.hAlE);
		jFileChooser.addChoosableFileFilter(outer.pFoZ);
		jFileChooser.addChoosableFileFilter(outer.Nobs);
		// This makes the combined filter the active choice when the dialog opens, rather than
		// leaving the chooser's own default.
		jFileChooser.setFileFilter(allAvailableSessionsFileFilter);
		jFileChooser.setMultiSelectionEnabled(true);
		// The dialog is parented to whichever window has focus now, which may be null if no window
		// of this application is active.
		final int showOpenDialog = jFileChooser.showOpenDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow());
		// 0 is JFileChooser.APPROVE_OPTION. Cancel (1) and error (-1) return without doing
		// anything.
		if (showOpenDialog == 0) {
			try {
				this.outer.yFVT(jFileChooser.getSelectedFiles());
			}
			catch (Exception ex) {
				final Exception exception = ex;
				ex.printStackTrace();
				// The message is this fixed prefix followed by the text that crlA.yFVT makes from
				// the exception.
				ExtendedJOptionPane.yFVT(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), "Charles could not open this file due to the following error: " + com.xk72.util.crlA.yFVT(exception), "Open Failed", 0);
			}

		}
	}
}
