package com.solsavo.gui.utils;

import javax.swing.JComponent;

/**
 * Represents a connection between a component and a flag.
 */

public final class ComponentFlagPair {

  /**
   * Both fields are final and set once, so a pair never changes. Nothing here rejects a null
   * component.
   */
  private final JComponent component;
  private final boolean flag;

  /**
   * Creates the pair.
   * @param component the component
   * @param flag the flag
   */
  public ComponentFlagPair(JComponent component, boolean flag) {
    this.component = component;
    this.flag = flag;
  }

  public final JComponent getComponent() {
    return component;
  }

  public final boolean getFlag() {
    return flag;
  }

}
