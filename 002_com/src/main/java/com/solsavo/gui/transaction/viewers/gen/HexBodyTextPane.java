/*
 * Hex and ASCII pane for a HexBodyViewer whose scrollRectToVisible has an empty body, so scroll
 * requests on it do nothing.
 */
package com.solsavo.gui.transaction.viewers.gen;

import com.solsavo.gui.transaction.lib.HexAsciiTextPane;

import java.awt.Rectangle;
import java.util.Objects;

class HexBodyTextPane extends HexAsciiTextPane {

  final HexBodyViewer owner;

  HexBodyTextPane(HexBodyViewer owner) {
    this.owner = (HexBodyViewer)Objects.requireNonNull(owner);
  }

  @Override
  public void scrollRectToVisible(Rectangle r) {
  }
}
