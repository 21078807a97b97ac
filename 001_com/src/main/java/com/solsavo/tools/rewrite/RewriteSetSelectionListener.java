/*
 * Shows the editor for whichever rewrite set becomes selected in the sets table. Once a selection
 * change settles on a row, it fetches that set from the settings panel's table model and hands a
 * new RewriteSetPanel for it to the settings panel. The settings panel saves the previous set
 * panel before showing the new one.
 */
package com.solsavo.tools.rewrite;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import com.solsavo.gui.helper.BaseTableHelper;

final class RewriteSetSelectionListener implements ListSelectionListener {
	private RewriteTool tool;
	private BaseTableHelper tableHelper;
	private RewriteTool.MySettingsPanel settingsPanel;

	RewriteSetSelectionListener(RewriteTool.MySettingsPanel settingsPanel, RewriteTool tool, BaseTableHelper tableHelper) {
		this.settingsPanel = settingsPanel;
		this.tool = tool;
		this.tableHelper = tableHelper;
	}

	@Override
	public final void valueChanged(ListSelectionEvent e) {
		// Ignores the intermediate events fired while a selection is still being dragged, so a
		// panel is built only once the selection settles.
		if (e.getValueIsAdjusting()) return;

		int idx = ((JTable) tableHelper.getTable()).getSelectedRow();
		// -1 means no row is selected, for example after the selection is cleared; the current
		// detail panel is then left as it is.
		if (idx == -1) return;

		var set = settingsPanel.setsTableModel.getSetAt(idx);
		settingsPanel.showPanel(new RewriteSetPanel(set));
	}
}
