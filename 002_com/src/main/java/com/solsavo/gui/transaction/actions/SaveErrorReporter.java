/*
 * Holds a save event and its IOException so that a "Save All" error dialog can be shown later,
 * whenever this Runnable is run.
 */
package com.solsavo.gui.transaction.actions;

import com.solsavo.gui.lib.ExtendedJOptionPane;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.IOException;

final class SaveErrorReporter implements Runnable
{
	private ActionEvent e;
	private IOException error;

	SaveErrorReporter(SaveAllActionOwner paramActionOwner, ActionEvent paramActionEvent, IOException paramIOException)
	{
		this.e = paramActionEvent;
		this.error = paramIOException;
	}

	@Override
	public final void run()
	{
		// The dialog is anchored at the event's source, which must be a Component; the value 0 is
		// JOptionPane.ERROR_MESSAGE.
		ExtendedJOptionPane.showException((Component) this.e.getSource(), this.error, "Save All", 0);
	}
}
