/*
 * Menu action labelled "Show in Sequence" that passes one node or an array of nodes, plus a
 * navigator, to the shared switch-navigator base and reports "Sequence" as its action command.
 */
package com.solsavo.gui.transaction.actions;

import com.solsavo.gui.navigator.NavigatorBase;
import com.solsavo.model.ModelNode2;

public class SwitchSequenceNavigatorAction extends AbstractSwitchNavigatorAction {

   public SwitchSequenceNavigatorAction(ModelNode2 nd, NavigatorBase<?> nav) {
      super("Show in Sequence", nd, nav);
   }
   
   public SwitchSequenceNavigatorAction(ModelNode2[] nds, NavigatorBase<?> nav) {
      super("Show in Sequence", nds, nav);
   }

   @Override
   protected String actionCommand() {
      return "Sequence";
   }
}
