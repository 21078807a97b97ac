/*
 * A JTreeTable that sizes its columns to their content before each layout pass and keeps a
 * reference to the GeneralTreeTablePanel passed in.
 */
package com.solsavo.gui.transaction.general;

import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.lib.treetable.TreeTableModel;
import com.solsavo.gui.utils.TableUtils;

import java.util.Objects;

public class GeneralPanel$1 extends JTreeTable {
	final GeneralTreeTablePanel this$0;
	
	 GeneralPanel$1(GeneralTreeTablePanel panel, TreeTableModel model) {
	  super(model);
	  Objects.requireNonNull(panel);
	  this$0 = panel;
	}

       @Override
       public void doLayout() {
           TableUtils.autoSizeColumns(this);
           super.doLayout();
       }

   }
