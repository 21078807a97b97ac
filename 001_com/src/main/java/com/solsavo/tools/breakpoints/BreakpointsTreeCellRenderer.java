/*
 * Draws each breakpoint leaf with an icon for its state, the transaction URL as its text and the
 * breakpoint's string form as its tooltip. Rows that are not leaves keep the base renderer's
 * output.
 */
package com.solsavo.tools.breakpoints;

import com.solsavo.gui.IconManager;
import com.solsavo.gui.lib.tree.CharlesTreeCellRenderer;
import com.solsavo.gui.utils.IconLoader;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

public class BreakpointsTreeCellRenderer extends CharlesTreeCellRenderer {

   @Override
   public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf,
      int row, boolean hasFocus) {
      super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
      // Only leaves are cast to breakpoint nodes; the root wraps the tree builder and reports
      // itself as a non-leaf, so it skips this block.
      if (leaf) {
         DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
         Breakpoint breakpoint = (Breakpoint)node.getUserObject();
         String iconName = null;
         // A paused breakpoint gets an upload icon on the request side and a download icon on the
         // response side, while a completed one takes its transaction's status icon. Any other
         // side leaves iconName null, so the base icon stays.
         if (!breakpoint.isCompleted()) {
            switch (breakpoint.getSide()) {
               case REQUEST:
                  iconName = "breakpoint_upload";
                  break;
               case RESPONSE:
                  iconName = "breakpoint_download";
            }
         } else {
            iconName = IconManager.getStatusIcon(breakpoint.getTransaction());
         }

         if (iconName != null) {
            this.setIcon(IconLoader.loadTreeIcon(iconName, tree));
         }

         if (breakpoint.getTransaction() != null) {
            this.setText(breakpoint.getTransaction().getUrlString());
         }

         this.setToolTipText(breakpoint.toString());
      }

      return this;
   }
}
