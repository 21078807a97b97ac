package com.solsavo.gui.lib;

import com.solsavo.gui.utils.UIUtils;
import com.solsavo.gui.laf.ScopeBarTabbedPaneUI;

import javax.swing.JTabbedPane;

public class CharlesTabbedPane extends JTabbedPane {

  public CharlesTabbedPane() {
    super();
  }

  public CharlesTabbedPane(int tabPlacement) {
    super(tabPlacement);
  }

  public CharlesTabbedPane(int tabPlacement, int tabLayoutPolicy) {
    super(tabPlacement, tabLayoutPolicy);
  }

  /**
   * Uses the scope bar UI where the platform calls for it, otherwise the
   * UI from the current look and feel.
   */
  @Override
  public void updateUI() {
    // updateUI runs from the JTabbedPane constructor and on every look-and-feel change, so this
    // check is made again each time.
    if(UIUtils.isMacAqua()) {
      setUI(new ScopeBarTabbedPaneUI());
    } else {
      super.updateUI();
    }
  }
}
