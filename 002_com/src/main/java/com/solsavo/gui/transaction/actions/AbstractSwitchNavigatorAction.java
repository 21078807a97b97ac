/*
 * Base for actions that pass a selection on to a navigator. When triggered, it fires a new
 * ActionEvent on the navigator with this action as its source and a command string that each
 * subclass supplies.
 */
package com.solsavo.gui.transaction.actions;

import com.solsavo.gui.navigator.Navigator;
import com.solsavo.model.ModelNode2;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import lombok.Getter;

public abstract class AbstractSwitchNavigatorAction extends AbstractAction
{
    @Getter
	private final ModelNode2[] nodes;
    @Getter
	private final Navigator<?> navigator;

    public AbstractSwitchNavigatorAction(String name, ModelNode2[] nodes, Navigator<?> navigator)
	{
		super(name);
		this.nodes = nodes;
		this.navigator = navigator;
	}

	public AbstractSwitchNavigatorAction(String name, ModelNode2 node, Navigator<?> navigator)
	{
		// The single-node form always builds a one-element array, so only the array constructor
		// can leave nodes null.
		this(name, new ModelNode2[] { node }, navigator);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// With no node array there is nothing to pass on, so the navigator is not notified at all.
		if (nodes == null)
			return;

		// The event id is fixed at 0, so listeners can only tell these events apart by the command
		// string from actionCommand().
		navigator.fireActionPerformed(new ActionEvent(this, 0, actionCommand()));
	}

	protected abstract String actionCommand();
}
