/*
 * Edits the breakpoint rules as a checkable table whose rows are edited in a BreakpointFormPanel.
 * applyConfiguration loads clones of the stored rules into the table. populate writes the table
 * rows back into a configuration, and configurationUpdated then calls the tool's update.
 */
package com.solsavo.tools.breakpoints;

import com.solsavo.Strings_;
import com.solsavo.gui.helper.BaseTableHelper;
import com.solsavo.gui.lib.table.CheckableTableModel;
import com.solsavo.gui.settings.SettingsFormPanelTableRowEditor;
import com.solsavo.gui.tools.EnabledToolSettingsPanel;
import com.solsavo.i18n.BundleUtils;
import com.xk72.util.BeanUtils;

import org.eclipse.jdt.annotation.NonNull;

class MySettingsPanel extends EnabledToolSettingsPanel<BreakpointsConfiguration> {

   private final BreakpointsTableModel tableModel;
   final BreakpointsTool tool;

   MySettingsPanel(BreakpointsTool tool, String title) {
      super(title, BundleUtils.getString(Strings_.TOOLS_BREAKPOINTS_BLURB));

      this.tool = tool;
      this.setHelp(BundleUtils.getString(Strings_.TOOLS_BREAKPOINTS_HELP));

      this.tableModel = new BreakpointsTableModel(this);

      BaseTableHelper<BreakpointRule> table = new BaseTableHelper<>(new CheckableTableModel<>(this.tableModel));

      // The supplier builds a fresh form each time it is called, with this panel as both its owner
      // and its parent component.
      table.setRowListener(SettingsFormPanelTableRowEditor.of(() -> new BreakpointFormPanel(this, this)));

      table.attachTo(this);
      pMode.bindHelper(table);
   }

   @Override
   protected @NonNull BreakpointsConfiguration getConfiguration() {
      return (BreakpointsConfiguration)this.tool.getConfiguration();
   }

   @Override
   protected @NonNull BreakpointsConfiguration newConfiguration() {
      return new BreakpointsConfiguration();
   }

   @Override
   protected void configurationUpdated() {
      this.tool.update();
   }

   @Override
   protected void populate(BreakpointsConfiguration configuration) {
      configuration.setBreakpoints(this.tableModel.getRows());
   }

   @Override
   protected void applyConfiguration(@NonNull BreakpointsConfiguration configuration) {
      super.applyConfiguration(configuration);
      // The rules are cloned, so edits in the table change only the copies until populate hands
      // them back.
      this.tableModel.setRows(BeanUtils.cloneAll(configuration.getBreakpoints()));
   }
}
