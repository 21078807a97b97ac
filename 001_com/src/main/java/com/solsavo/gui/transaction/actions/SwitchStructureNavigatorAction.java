/*
 * Menu action labelled "Show in Structure" that passes one node or an array of nodes, plus a
 * navigator, to the shared switch-navigator base and reports "Structure" as its action command.
 */
package com.solsavo.gui.transaction.actions;

import com.solsavo.gui.navigator.NavigatorBase;
import com.solsavo.model.ModelNode2;

public class SwitchStructureNavigatorAction extends AbstractSwitchNavigatorAction {

   public SwitchStructureNavigatorAction(ModelNode2 nd, NavigatorBase<?> nav) {
      super("Show in Structure", nd, nav);
   }
   
   public SwitchStructureNavigatorAction(ModelNode2[] nds, NavigatorBase<?> nav) {
      super("Show in Structure", nds, nav);
   }
   
   @Override
   protected String actionCommand() {
      return "Structure";
   }

}
