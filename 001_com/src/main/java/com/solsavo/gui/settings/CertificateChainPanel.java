/*
 * Shows an array of certificates as an expandable tree table with Field and Value columns under a
 * hidden root. setCertificates clears the root, adds one node per certificate built with this
 * panel's formatter, and sets the root on the model again; a null array leaves the tree empty. The
 * table resizes its columns to their content on every layout pass.
 */
package com.solsavo.gui.settings;

import com.solsavo.gui.helper.CertificateTreeBuilder;
import com.solsavo.gui.lib.tree.CharlesBasicTreeCellRenderer;
import com.solsavo.gui.lib.table.CellDoubleClickListener;
import com.solsavo.gui.lib.treetable.DefaultTreeTableNode;
import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.lib.treetable.TreeTableModel2;
import com.solsavo.gui.lib.treetable.TreeTableModel;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.gui.utils.TableUtils.TableOptions;
import com.solsavo.gui.utils.TreeExpansions;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.lib.ConfiguredFormatter;
import com.solsavo.lib.AbstractFormatter;

import java.awt.GridLayout;
import java.security.cert.Certificate;
import java.util.EnumSet;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import lombok.Getter;

public class CertificateChainPanel extends JPanel {
   private final AbstractFormatter formatter = new ConfiguredFormatter();

   private final DefaultTreeTableNode root;

   private final TreeTableModel model;

   private final JTreeTable table;

   @Getter
   private Certificate[] certificates;

   public CertificateChainPanel() {
      super(new GridLayout(1, 1));
      // The root's name also serves as the panel's accessible name, while prepareTable hides the
      // root itself.
      root = new DefaultTreeTableNode("Certificates");
      model = new TreeTableModel(root);
      model.addColumn("Field");
      model.addColumn("Value", String.class);
      table = new AutoSizingTreeTable(this, model);
      add(prepareTable(table));
      getAccessibleContext().setAccessibleName(root.getName());
   }

   protected JScrollPane prepareTable(JTreeTable table) {
      UIUtils.styleTreeTable(table);
      TableUtils.applyTableStyle(table, EnumSet.noneOf(TableUtils.TableOptions.class));
      TreeExpansions.expandTopLevel(table.getTree());
      table.getTree().setRootVisible(false);
      table.getTree().setShowsRootHandles(true);
      table.getTree().setCellRenderer(new CharlesBasicTreeCellRenderer());
      table.setColumnSelectionAllowed(false);
      table.setRowSelectionAllowed(true);
      table.setShowVerticalLines(false);
      table.addMouseListener(new CellDoubleClickListener(1));
      JScrollPane scrollPane;
      UIUtils.makeScrollPaneTransparent(scrollPane = new JScrollPane(table));
      return scrollPane;
   }

   public CertificateChainPanel setCertificates(Certificate[] certificates) {
      this.certificates = certificates;
      // The children are cleared first, so repeated calls replace the certificates rather than
      // append to them.
      root.removeAllChildren();
      if (certificates != null)
         for (Certificate certificate : certificates)
            root.add(CertificateTreeBuilder.buildCertificateNode(certificate, formatter));
      // The same root is set again after its children change, so the model is handed the rebuilt
      // tree.
      model.setRoot(root);
      return this;
   }

   static class AutoSizingTreeTable extends JTreeTable {
      AutoSizingTreeTable(CertificateChainPanel panel, TreeTableModel2 treeModel) {
         super(treeModel);
      }

      @Override
      public void doLayout() {
         // Sizing runs before super.doLayout, so the layout uses the new widths.
         TableUtils.autoSizeColumns(this);
         super.doLayout();
      }
   }
}
