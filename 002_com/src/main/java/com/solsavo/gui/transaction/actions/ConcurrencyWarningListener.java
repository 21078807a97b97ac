/*
 * Debounced listener on the concurrency field. It shows the high-connection warning once the typed
 * value reaches 10 and then re-packs the dialog so its size fits the changed content.
 */
package com.solsavo.gui.transaction.actions;

import com.solsavo.gui.lib.DebouncedDocumentListener;

import java.awt.Dialog;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

final class ConcurrencyWarningListener extends DebouncedDocumentListener
{
	private JTextArea area;
	private AdvancedRepeatAction.MySettingsPanel panel;

	ConcurrencyWarningListener(AdvancedRepeatAction.MySettingsPanel paramMySettingsPanel, JTextArea paramJTextArea)
	{
		this.area = paramJTextArea;
		this.panel = paramMySettingsPanel;
	}

	@Override
	public final void onTextChanged(String paramString)
	{
		// Text that is empty or not a number counts as 0, which hides the warning; for example
		// "12" shows it and "9" or "abc" hides it.
		int i = 0;
		try
		{
			i = Integer.parseInt(paramString);
		}
		catch (NumberFormatException localNumberFormatException)
		{
		}
		this.area.setVisible(i >= 10);
		Dialog localDialog;
		// The panel may not be inside a Dialog yet, in which case no resize is attempted.
		if ((localDialog = (Dialog) SwingUtilities.getAncestorOfClass(Dialog.class, this.panel)) != null)
			localDialog.pack();
	}
}
