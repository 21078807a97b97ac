package com.solsavo.gui.settings;

import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.lib.treetable.TreeTableModel2;
import com.solsavo.gui.utils.TableUtils;

/**
 * Tree table whose columns are sized to their contents before each layout.
 */
class CertificateChainPanel$1 extends JTreeTable {
   CertificateChainPanel$1(CertificateChainPanel panel, TreeTableModel2 treeModel) {
      super(treeModel);
   }

   @Override
   public void doLayout() {
      // Sizing runs before super.doLayout so the layout uses the new widths.
      TableUtils.autoSizeColumns(this);
      super.doLayout();
   }
}
