/*
 * Keeps the frame's viewer in step with the selection of the active node navigator. Changes from
 * inactive navigators are ignored. When the selection really changes, the frame shows one node or
 * several, and the "don't expire" property moves to the single viewed node. If the view change is
 * refused, the navigator is put back to the previous selection.
 */
package com.solsavo.gui.session;

import com.solsavo.gui.navigator.NodeNavigator;
import com.solsavo.gui.transaction.ViewChangeFailedException;
import com.solsavo.model.ModelNode;

import java.util.Arrays;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

final class NavigatorSelectionListener implements ChangeListener {

  private AbstractSessionFrame frame;

  NavigatorSelectionListener(AbstractSessionFrame frame) {
    this.frame = frame;
  }

  @Override
  public final void stateChanged(ChangeEvent ev) {
    NodeNavigator h = NodeNavigator.forSource(ev.getSource());
    // The listener may be attached to several navigators, so only the one the frame considers
    // active drives the viewer.
    if (h == frame.activeNavigator()) {
      @NonNull ModelNode @Nullable [] newSelection = (ModelNode[]) h.getSelectedNodes();
      if (newSelection != null) {
        // Arrays.equals compares element by element, so re-selecting the same nodes does not
        // reload the view.
        if (frame.selectedNodes == null || !Arrays.equals(newSelection, frame.selectedNodes)) {
          try {
            if (newSelection.length == 1) {
              ModelNode n = newSelection[0];
              frame.viewModelNode(n);
              // The mark is set only after viewModelNode returns. A refused view change therefore
              // leaves no mark behind.
              n.setProperty("RecordingLimitListener.DontExpire", Boolean.TRUE);
            } else {
              frame.viewModelNodes(newSelection);
            }
            if (frame.selectedNodes != null) {
              for (ModelNode n : frame.selectedNodes) {
                // This clears marks on the old selection. For example, old [A,B] and new [A] keeps
                // A's mark and clears B's. Old [A] and new [A,B] clears A's, because a
                // multi-selection marks nothing.
                if (newSelection.length != 1 || n != newSelection[0]) {
                  n.clearProperty("RecordingLimitListener.DontExpire");
                }
              }
            }
            frame.selectedNodes = newSelection;
          } catch (ViewChangeFailedException ex) {
            // frame.selectedNodes is still the old array here, so the navigator shows the
            // selection that is still being viewed.
            h.setSelectedNodes(frame.selectedNodes);
          }
        }
      } else {
        frame.clearViewer();
      }
      // This runs for every event from the active navigator, including unchanged and empty
      // selections.
      frame.switchSelectionActions();
    }
  }

}
