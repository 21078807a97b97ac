/*
 * Popup menu for a container entry: it offers find-in-container when a find dialog exists, then
 * sorting and expand or collapse, then clear. No SessionConfiguration is passed to the superclass,
 * so addFocus would add nothing for this menu.
 */
package com.solsavo.gui.session.popups;

import com.solsavo.gui.find.AdvancedFindDialog;
import com.solsavo.gui.navigator.NavigatorBase;
import com.solsavo.gui.session.actions.FindInNodesAction;
import com.solsavo.model.BaseEntry;
import com.solsavo.model.ModelNode2;
import com.xk72.common.net.Location;

import java.awt.Component;

import org.eclipse.jdt.annotation.NonNull;

public class ContainerPopupMenu extends AbstractModelNodePopupMenu {
   private final BaseEntry container;

   public ContainerPopupMenu(@NonNull BaseEntry baseentry, NavigatorBase<?> navigatorbase, AdvancedFindDialog afd) {
      super(baseentry, navigatorbase, null, afd);
      this.container = baseentry;
   }

   @Override
   protected void prepare(Component component, int i, int j) {
      // The find dialog may be null, and the find item is then left out.
      if (this.findDialog != null) {
         this.add(new FindInNodesAction(this.findDialog, this.container));
      }

      this.addReorder();
      this.addClear();
   }

   @Override
   protected Location toLocation() {
      return this.container.toLocation();
   }

   /**
    * Sorting applies to the container's own children rather than to the children of its parent.
    */
   @Override
   protected ModelNode2 toSort() {
      return this.nodes[0];
   }
}
