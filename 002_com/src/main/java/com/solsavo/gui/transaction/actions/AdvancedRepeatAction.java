package com.solsavo.gui.transaction.actions;

import com.solsavo.gui.CharlesFrame;
import com.solsavo.gui.settings.SettingsDialog;
import com.solsavo.model.ModelNode2;
import com.solsavo.repeat.RepeatRunner;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class AdvancedRepeatAction extends AbstractAction
{
	/**
	 * Last accepted dialog values, shared by every instance, so each new dialog opens with them.
	 */
	static int savedIterations = 10;
	static int savedConcurrency = 1;
	static int savedMinRequestDelay = 0;
	static int savedMaxRequestDelay = 0;
	static int savedMinRepeatDelay = 0;
	static int savedMaxRepeatDelay = 0;
	static boolean savedNewSession = true;

	final RepeatRunner repeater;

	public AdvancedRepeatAction(ModelNode2[] nodes)
	{
		super("Repeat Advanced\u2026");
		// A null node array leaves the repeater null, and actionPerformed then does nothing.
		this.repeater = (nodes == null ? null : new RepeatRunner(nodes));
	}

	public AdvancedRepeatAction(ModelNode2 node)
	{
		this(new ModelNode2[] { node });
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (this.repeater == null)
			return;

		{
			SettingsDialog dialog = new SettingsDialog(CharlesFrame.getInstance(), "Advanced Repeat", new AdvancedRepeatAction$MySettingsPanel(this));
			// Modal, so setVisible blocks until the dialog is closed.
			dialog.setModal(true);
			dialog.setVisible(true);
		}
	}
}
