/*
 * When triggered with a non-null node array, sends the navigator a new ActionEvent whose source is
 * this action, whose id is 0 and whose command a subclass supplies. The single-node constructor
 * wraps its node in a one-element array.
 */
package com.solsavo.gui.transaction.actions;

import com.solsavo.gui.navigator.NavigatorBase;
import com.solsavo.model.ModelNode2;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import lombok.Getter;

public abstract class AbstractSwitchNavigatorAction extends AbstractAction {
  @Getter
  private final ModelNode2[] nodes;
  @Getter
  private final NavigatorBase<?> navigator;

  public AbstractSwitchNavigatorAction(final String name, final ModelNode2[] nodes, final NavigatorBase<?> navigator) {
    super(name);
    this.nodes = nodes;
    this.navigator = navigator;
  }

  public AbstractSwitchNavigatorAction(final String name, final ModelNode2 node, final NavigatorBase<?> navigator) {
    this(name, new ModelNode2[]{node}, navigator);
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    if (nodes != null) {
      navigator.fireAction(new ActionEvent(this, 0, actionCommand()));
    }
  }

  /**
   * Command string carried by each event sent to the navigator.
   */
  protected abstract String actionCommand();
}
