/*
 * Runs the import action. It builds the same chooser as the open action: a combined esdx filter as
 * the default, followed by the ten single filters from the outer ZxYx, with multi-selection on. On
 * approval it passes the files to outer.obqg instead of outer.yFVT. A failure is logged as a
 * warning through ZxYx.Czwf and then shown under the title "Import Failed".
 */
package com.solsavo.gui;

import com.solsavo.Strings_;
import com.solsavo.gui.actions.CharlesAction;
import com.solsavo.gui.lib.ExtendedJOptionPane;

import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;

import javax.swing.JFileChooser;

public class CharlesGUIFileManager$2 extends CharlesAction {
	/**
	 * Owner whose filters populate the chooser and whose obqg receives the selected files.
	 */
	final ZxYx outer;

	CharlesGUIFileManager$2(final ZxYx outer, final Strings_ name, final Strings_ description) {
		super(name, description);
		this.outer = outer;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		final JFileChooser jFileChooser = com.solsavo.gui.utils.ZLDa.yFVT();
		final com.solsavo.lib.esdx allAvailableSessionsFileFilter;
		(allAvailableSessionsFileFilter = new com.solsavo.lib.esdx()).yFVT(outer.yFVT.yFVT());
		allAvailableSessionsFileFilter.yFVT(this.outer.obqg.yFVT());
		allAvailableSessionsFileFilter.yFVT(this.outer.JNdm.yFVT());
		allAvailableSessionsFileFilter.yFVT(this.outer.wCah.yFVT());
		allAvailableSessionsFileFilter.yFVT(this.outer.ktdK.yFVT());
		allAvailableSessionsFileFilter.yFVT(this.outer.EIKb.yFVT());
		allAvailableSessionsFileFilter.yFVT(this.outer.Vcev.yFVT());
		allAvailableSessionsFileFilter.yFVT(this.outer.hAlE.yFVT());
		allAvailableSessionsFileFilter.yFVT(this.outer.pFoZ.yFVT());
		allAvailableSessionsFileFilter.yFVT(this.outer.Nobs.yFVT());
		allAvailableSessionsFileFilter.obqg("All Available");
		allAvailableSessionsFileFilter.obqg();
		jFileChooser.addChoosableFileFilter(allAvailableSessionsFileFilter);
		jFileChooser.addChoosableFileFilter(this.outer.yFVT);
		jFileChooser.addChoosableFileFilter(this.outer.obqg);
		jFileChooser.addChoosableFileFilter(this.outer.JNdm);
		jFileChooser.addChoosableFileFilter(this.outer.wCah);
		jFileChooser.addChoosableFileFilter(this.outer.ktdK);
		jFileChooser.addChoosableFileFilter(this.outer.EIKb);
		jFileChooser.addChoosableFileFilter(this.outer.Vcev);
		jFileChooser.addChoosableFileFilter(this.outer.hAlE);
		jFileChooser.addChoosableFileFilter(this.outer.pFoZ);
		jFileChooser.addChoosableFileFilter(this.outer.Nobs);
		// The combined filter starts out active, so files matching any of the ten filters are
		// visible at once.
		jFileChooser.setFileFilter(allAvailableSessionsFileFilter);
		jFileChooser.setMultiSelectionEnabled(true);
		final int showOpenDialog = jFileChooser.showOpenDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow());
		// Only approval (0) leads to the import; closing or cancelling the dialog leaves
		// everything as it was.
		if (showOpenDialog == 0) {
			try {
				this.outer.obqg(jFileChooser.getSelectedFiles());
			}
			catch (Exception e2) {
				// The exception is logged in full; the dialog below shows only the text that
				// crlA.yFVT makes from it.
				ZxYx.Czwf.warn("Import Failed", e2);
				ExtendedJOptionPane.yFVT(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), com.xk72.util.crlA.yFVT(e2), "Import Failed", 0);
			}
		}
	}
}
