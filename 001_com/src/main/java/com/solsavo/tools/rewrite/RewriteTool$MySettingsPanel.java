package com.solsavo.tools.rewrite;

import com.solsavo.Strings_;
import com.solsavo.gui.helper.AddRemoveUpDownTableHelper;
import com.solsavo.gui.settings.AbstractImportExportSettingsPanel;
import com.solsavo.gui.settings.SettingsPanel;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.i18n.BundleUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTable;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Settings of the Rewrite tool: the enable and debug switches, the list of rewrite sets with their
 * active flags, and the selected set's hosts and rules. Sets can be imported from and exported to
 * rewrite set files.
 */
class RewriteTool$MySettingsPanel extends AbstractImportExportSettingsPanel<RewriteConfiguration> {

	private final RewriteTool tool;
	final DebugLogOptionPanel pMode;
	RewriteTool$MySettingsPanel$RewriteSetsTableModel setsTableModel;
	private final AddRemoveUpDownTableHelper<RewriteSet> setsTable;
	private final JPanel detail = new JPanel(FormUtils.createFillLayout());
	/** The panel of the set shown on the right, saved before another set is shown. */
	private SettingsPanel setPanel;

	RewriteTool$MySettingsPanel(final RewriteTool tool, final String title) {
		super(title);
		this.tool = tool;
		setHelp(BundleUtils.getString(Strings_.TOOLS_REWRITE_HELP));

		add(FormUtils.createWideTextArea(BundleUtils.getString(Strings_.TOOLS_REWRITE_BLURB)));
		pMode = new DebugLogOptionPanel(this);
		add(pMode.getPanel());

		setsTableModel = new RewriteTool$MySettingsPanel$RewriteSetsTableModel(this, new ArrayList<>());
		setsTable = new AddRemoveUpDownTableHelper<>(setsTableModel);
		final JTable table = (JTable) setsTable.getTable();
		table.getColumnModel().getColumn(0).setMaxWidth(30);
		table.getSelectionModel().addListSelectionListener(new RewriteSetSelectionListener(this, tool, setsTable));
		setsTable.attachTo(this, "grow, hmin 100lp");

		final JButton importButton = new JButton("Import…");
		final JButton exportButton = new JButton("Export…");
		exportButton.setEnabled(false);
		table.getSelectionModel().addListSelectionListener(new RuleSelectionListener(this, exportButton, table));
		importButton.addActionListener(e -> importSets());
		exportButton.addActionListener(e -> exportSets(table.getSelectedRows()));
		final JPanel buttons = new JPanel();
		buttons.add(importButton);
		buttons.add(exportButton);
		add(buttons, "right");

		// room for the selected set's hosts and rules, which the dialog's size is packed to when it opens
		add(detail, "grow, wmin 560lp, hmin 320lp");
	}

	/** Shows the panel of one set in the detail area, saving the one shown before. */
	final void showPanel(final SettingsPanel panel) {
		saveSetPanel();
		setPanel = panel;
		detail.removeAll();
		detail.add(panel, "grow");
		detail.revalidate();
		detail.repaint();
	}

	private void saveSetPanel() {
		if (setPanel != null) {
			setPanel.save();
		}
	}

	private void importSets() {
		final JFileChooser fc = RewriteTool.createRewriteSetFileChooser();
		if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			final RewriteExport export = tool.importRewriteSets(fc.getSelectedFile());
			if (export != null) {
				for (final RewriteSet set : export.getRewriteSets()) {
					setsTableModel.addRow(set);
				}
			}
		}
	}

	private void exportSets(final int[] rows) {
		saveSetPanel();
		final RewriteExport export = new RewriteExport();
		for (final int row : rows) {
			export.getRewriteSets().add(setsTableModel.getSetAt(row).copy());
		}
		final JFileChooser fc = RewriteTool.createRewriteSetFileChooser();
		if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
			File file = fc.getSelectedFile();
			if (!file.getName().contains(".")) {
				file = new File(file.getParentFile(), file.getName() + ".xml");
			}
			tool.exportRewriteSets(export, file);
		}
	}

	@Override
	protected @NonNull RewriteConfiguration getConfiguration() {
		return (RewriteConfiguration) tool.getConfiguration();
	}

	@Override
	protected @NonNull RewriteConfiguration newConfiguration() {
		return new RewriteConfiguration();
	}

	@Override
	protected void updateConfiguration(@NonNull final RewriteConfiguration config) {
		saveSetPanel();
		config.setToolEnabled(pMode.isToolEnabled());
		config.setDebugging(pMode.isDebugEnabled());
		final List<RewriteSet> sets = new ArrayList<>();
		for (final RewriteSet set : setsTableModel.getRows()) {
			sets.add(set.copy());
		}
		config.setSets(sets);
	}

	@Override
	protected void applyConfiguration(@NonNull final RewriteConfiguration config) {
		pMode.setToolEnabled(config.isToolEnabled());
		pMode.setDebugEnabled(config.isDebugging());
		setPanel = null;
		detail.removeAll();
		final List<RewriteSet> sets = new ArrayList<>();
		for (final RewriteSet set : config.getSets()) {
			sets.add(set.copy());
		}
		setsTableModel.setRows(sets);
	}

	@Override
	protected void configurationUpdated() {
		tool.update();
	}
}
