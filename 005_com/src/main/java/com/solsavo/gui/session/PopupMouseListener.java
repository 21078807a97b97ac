/*
 * Opens the frame's context popup for a node navigator. Before reading the selection, the node
 * under the pointer is selected, so a right-click acts on the row that was clicked. Consuming the
 * trigger event stops other mouse listeners from handling it again.
 */
package com.solsavo.gui.session;

import com.solsavo.gui.navigator.NodeNavigator;
import com.solsavo.model.ModelNode2;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

final class PopupMouseListener extends MouseAdapter {

  private AbstractSessionFrame frame;

  PopupMouseListener(AbstractSessionFrame frame) {
    this.frame = frame;
  }

  @Override
  public final void mousePressed(MouseEvent ev) {
    // Swing platforms differ on whether the popup trigger comes on press or on release, so both
    // handlers check for it.
    if (ev.isPopupTrigger()) {
      handlePopup(ev);
      ev.consume();
    }
  }

  @Override
  public final void mouseReleased(MouseEvent ev) {
    if (ev.isPopupTrigger()) {
      handlePopup(ev);
      ev.consume();
    }
  }

  private static void selectAt(MouseEvent ev) {
    NodeNavigator h = NodeNavigator.forSource(ev.getSource());
    h.selectAt(ev.getX(), ev.getY());
  }

  private void handlePopup(MouseEvent ev) {
    // Selection must happen first. Otherwise getSelectedNodes would return the selection from
    // before the click.
    selectAt(ev);
    NodeNavigator h = NodeNavigator.forSource(ev.getSource());
    @NonNull ModelNode2 @Nullable [] nods = (ModelNode2[]) h.getSelectedNodes();
    // When no node is selected, for example after a click on empty space, no popup is shown.
    if (nods != null) {
      frame.showPopup(nods, h, ev);
    }
  }

}
