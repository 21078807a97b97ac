/*
 * Hex and ASCII pane for a CompressedBodyViewer whose scrollRectToVisible has an empty body, so
 * scroll requests on it do nothing.
 */
package com.solsavo.gui.transaction.viewers.gen;

import com.solsavo.gui.transaction.lib.HexAsciiTextPane;

import java.awt.Rectangle;
import java.util.Objects;

class CompressedBodyTextPane extends HexAsciiTextPane {

  final CompressedBodyViewer owner;

  CompressedBodyTextPane(CompressedBodyViewer owner) {
    this.owner = (CompressedBodyViewer)Objects.requireNonNull(owner);
  }

  @Override
  public void scrollRectToVisible(Rectangle rect) {
  }
}
