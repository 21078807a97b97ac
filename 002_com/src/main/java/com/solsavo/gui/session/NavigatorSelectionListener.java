/*
 * Keeps the frame's viewer in step with the active navigator's selection. A changed selection is
 * shown in the viewer, a single viewed node is marked DontExpire, the previous nodes lose that
 * mark, and the new nodes become selectedNodes; a null selection clears the viewer. If viewing
 * fails, the navigator is set back to the previous selection.
 */
package com.solsavo.gui.session;

import com.solsavo.gui.navigator.NavigatorBase;
import com.solsavo.gui.transaction.ViewChangeFailedException;
import com.solsavo.model.ModelNode2;

import java.util.Arrays;
import java.util.Objects;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

final class NavigatorSelectionListener implements ChangeListener {
   private AbstractSessionFrame frame;

   NavigatorSelectionListener(AbstractSessionFrame frame) {
      Objects.requireNonNull(frame);
      this.frame = frame;
   }

   @Override
   public final void stateChanged(ChangeEvent event) {
      NavigatorBase navigator;
      // Events from any navigator other than the active one are ignored entirely, including the
      // action refresh at the end.
      if((navigator = NavigatorBase.navigatorOf(event.getSource())) == this.frame.activeNavigator()) {
         @NonNull ModelNode2 @Nullable [] nodes;
         if((nodes = (ModelNode2[])navigator.getSelectedItems()) != null) {
            // Equal arrays mean the selection did not really change, so nothing is reloaded;
            // re-selecting [A] while [A] is selected skips straight to switchSelectionActions.
            if(this.frame.selectedNodes == null || !Arrays.equals(nodes, this.frame.selectedNodes)) {
               try {
                  if(nodes.length == 1) {
                     ModelNode2 node = nodes[0];
                     this.frame.viewModelNode(node);
                     // Keep the node being viewed from being expired by the recording limit.
                     node.setProperty("RecordingLimitListener.DontExpire", Boolean.TRUE);
                  } else {
                     this.frame.viewModelNodes(nodes);
                  }

                  // Old marks are removed only after viewing succeeded; if it throws, the old
                  // nodes keep their marks and selectedNodes is unchanged.
                  if(this.frame.selectedNodes != null) {
                     ModelNode2[] previousNodes;
                     int length = (previousNodes = this.frame.selectedNodes).length;

                     for(int i = 0; i < length; ++i) {
                        previousNodes[i].removeProperty("RecordingLimitListener.DontExpire");
                     }
                  }

                  this.frame.selectedNodes = nodes;
               } catch (ViewChangeFailedException e) {
                  // Restores the previous selection, which is null if nothing was selected before.
                  navigator.selectItems(this.frame.selectedNodes);
               }
            }
         } else {
            this.frame.clearViewer();
         }

         this.frame.switchSelectionActions();
      }

   }
}
