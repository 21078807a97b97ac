/*
 * Deletes every selected model node when Backspace or Delete is released in a node navigator. The
 * navigator is found from the event source, and its current selection is read at the moment the
 * key is released.
 */
package com.solsavo.gui.session;

import com.solsavo.gui.navigator.NodeNavigator;
import com.solsavo.model.ModelNode;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class DeleteKeyListener extends KeyAdapter {

  private AbstractSessionFrame frame;

  DeleteKeyListener(AbstractSessionFrame frame) {
    this.frame = frame;
  }

  @Override
  public final void keyReleased(KeyEvent ev) {
    int keyCode = ev.getKeyCode();
    if (keyCode == KeyEvent.VK_BACK_SPACE || keyCode == KeyEvent.VK_DELETE) {
      // The selection is null when nothing is selected, and then the key press does nothing.
      ModelNode[] sel = (ModelNode[]) NodeNavigator.forSource(ev.getSource()).getSelectedNodes();
      if (sel == null) {
        return;
      }
      for (ModelNode node : sel) {
        node.delete();
      }
    }
  }

}
