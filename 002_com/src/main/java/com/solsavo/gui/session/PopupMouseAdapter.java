/*
 * Shows the frame's context menu over a navigator. On a platform popup trigger, it first selects
 * the item under the pointer, then hands the navigator's current selection to the frame along with
 * the event.
 */
package com.solsavo.gui.session;

import com.solsavo.gui.navigator.NavigatorBase;
import com.solsavo.model.ModelNode2;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

final class PopupMouseAdapter extends MouseAdapter {
   private AbstractSessionFrame frame;

   PopupMouseAdapter(AbstractSessionFrame frame) {
      super();
      this.frame = Objects.requireNonNull(frame);
   }

   @Override
   public final void mousePressed(MouseEvent mouseEvent) {
      // Checked on both press and release because platforms differ in which of the two reports the
      // popup trigger; the event is consumed once handled.
      if (mouseEvent.isPopupTrigger()) {
         this.showPopup(mouseEvent);
         mouseEvent.consume();
      }

   }

   @Override
   public final void mouseReleased(MouseEvent mouseEvent) {
      if (mouseEvent.isPopupTrigger()) {
         this.showPopup(mouseEvent);
         mouseEvent.consume();
      }

   }

   private static void selectAt(MouseEvent mouseEvent) {
      NavigatorBase navigator = NavigatorBase.navigatorOf(mouseEvent.getSource());
      navigator.selectAtLocation(mouseEvent.getX(), mouseEvent.getY());
   }

   private void showPopup(MouseEvent mouseEvent) {
      // Selecting first means a right click on an unselected row acts on that row, not on the
      // earlier selection.
      selectAt(mouseEvent);
      NavigatorBase navigator = NavigatorBase.navigatorOf(mouseEvent.getSource());
      @NonNull ModelNode2 @Nullable [] nodes = (ModelNode2[])navigator.getSelectedItems();
      // No menu is shown when the navigator reports a null selection.
      if (nodes != null) {
         this.frame.showPopup(nodes, navigator, mouseEvent);
      }

   }
}
