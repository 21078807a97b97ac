/*
 * Provides the Rewrite tool: its name, a menu accelerator, a RewriteFilter and its settings panel.
 * The settings panel holds working copies of the rewrite sets in a table model. Selecting a set
 * shows its RewriteSetPanel in a detail area, and the panel shown there is saved before another
 * replaces it, before export and before the configuration is updated. applyConfiguration copies
 * sets from the configuration into the table, and updateConfiguration copies them back, after
 * which configurationUpdated calls tool.update(). Import and export go through XML files, and
 * failures are logged and reported through the tool context.
 */
package com.solsavo.tools.rewrite;

import com.solsavo.Strings_;
import com.solsavo.config.ConfigInitializer;
import com.solsavo.gui.helper.AddRemoveUpDownTableHelper;
import com.solsavo.gui.lib.table.AbstractRowsTableModel;
import com.solsavo.gui.settings.AbstractImportExportSettingsPanel;
import com.solsavo.gui.settings.SettingsPanel;
import com.solsavo.gui.utils.FileChooserUtil;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.i18n.BundleUtils;
import com.solsavo.lib.ExtensionFileFilter;
import com.solsavo.tools.AbstractFilterTool;
import com.solsavo.tools.CharlesToolFilter;
import com.solsavo.tools.lib.ToolSettingsPanelAction;

import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.xk72.util.XmlFiles;

public class RewriteTool extends AbstractFilterTool {
	static final Logger log = LoggerFactory.getLogger("com.solsavo.tools.rewrite.RewriteTool");

	public RewriteTool() {
		super(BundleUtils.getString(Strings_.TOOLS_REWRITE_NAME));
	}

	@Override
	public Action getAction() {
		// Created on first request and reused after that.
		if (settingsAction == null) {
			settingsAction = new ToolSettingsPanelAction(this, true);
		}
		return settingsAction;
	}

	@Override
	public KeyStroke getAccelerator() {
		// R together with the platform menu shortcut modifier plus Alt, for example Ctrl+Alt+R
		// where the menu shortcut key is Ctrl.
		return KeyStroke.getKeyStroke(KeyEvent.VK_R, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx() | InputEvent.ALT_DOWN_MASK);
	}

	@Override
	public SettingsPanel getSettingsPanel() {
		// Each call builds a fresh settings panel titled with the tool name.
		return new MySettingsPanel(this, getName());
	}

	@Override
	public boolean hasSettingsPanel() {
		return true;
	}

	@Override
	public @NonNull Class<? extends ConfigInitializer> getConfigurationClass() {
		return RewriteConfiguration.class;
	}

	@Override
	protected final CharlesToolFilter createFilter() {
		return new RewriteFilter(getName());
	}

	static JFileChooser createRewriteSetFileChooser() {
		final JFileChooser fc = FileChooserUtil.getChooser();
		final ExtensionFileFilter filter = new ExtensionFileFilter();
		// Adds an "xml" extension filter to the chooser obtained from FileChooserUtil.
		filter.addExtension("xml");
		filter.setDescription("Rewrite Set XML Files");
		fc.addChoosableFileFilter(filter);
		return fc;
	}

	final @Nullable RewriteExport importRewriteSets(@NonNull File file) {
		try {
			// The cast is inside the try, so a file holding some other object type is handled like
			// a read failure.
			return (RewriteExport) XmlFiles.readXml(file);
		} catch (final Exception e) {
			log.warn("Failed to import rewrite sets: {}", file, e);
			context.error("Rewrite Tool", "Failed to import rewrite sets from “" + file.getName() + "”: " + e.getMessage());
		}
		// Returns null after any failure has been logged and shown to the user; callers must check
		// for null.
		return null;
	}

	final boolean exportRewriteSets(@NonNull RewriteExport export, @NonNull File file) {
		try {
			XmlFiles.writeXml(file, export);
			return true;
		} catch (final Exception e) {
			log.warn("Failed to export rewrite sets: {}", file, e);
			context.error("Rewrite Tool", "Failed to export rewrite sets to “" + file.getName() + "”: " + e.getMessage());
		}
		// Returns false after a failure has been logged and shown; success gives true.
		return false;
	}

	/**
	 * Settings of the Rewrite tool: the enable and debug switches, the list of rewrite sets with their
	 * active flags, and the selected set's hosts and rules. Sets can be imported from and exported to
	 * rewrite set files.
	 */
	static class MySettingsPanel extends AbstractImportExportSettingsPanel<RewriteConfiguration> {

		private final RewriteTool tool;
		/**
		 * Holds the enable and debug switches; updateConfiguration reads them and
		 * applyConfiguration sets them.
		 */
		final DebugLogOptionPanel pMode;
		/**
		 * Read by RewriteSetSelectionListener to find the set at a selected row.
		 */
		RewriteSetsTableModel setsTableModel;
		private final AddRemoveUpDownTableHelper<RewriteSet> setsTable;
		private final JPanel detail = new JPanel(FormUtils.createFillLayout());
		/** The panel of the set shown on the right, saved before another set is shown. */
		private SettingsPanel setPanel;

		MySettingsPanel(final RewriteTool tool, final String title) {
			super(title);
			this.tool = tool;
			setHelp(BundleUtils.getString(Strings_.TOOLS_REWRITE_HELP));

			add(FormUtils.createWideTextArea(BundleUtils.getString(Strings_.TOOLS_REWRITE_BLURB)));
			pMode = new DebugLogOptionPanel(this);
			add(pMode.getPanel());

			// Starts empty; applyConfiguration fills it with copies of the configured sets.
			setsTableModel = new RewriteSetsTableModel(this, new ArrayList<>());
			setsTable = new AddRemoveUpDownTableHelper<>(setsTableModel);
			final JTable table = (JTable) setsTable.getTable();
			table.getColumnModel().getColumn(0).setMaxWidth(30);
			// Selecting a row in the sets table swaps the detail area to that set's panel.
			table.getSelectionModel().addListSelectionListener(new RewriteSetSelectionListener(this, tool, setsTable));
			setsTable.attachTo(this, "grow, hmin 100lp");

			final JButton importButton = new JButton("Import…");
			final JButton exportButton = new JButton("Export…");
			// Export starts disabled; RuleSelectionListener is given the button and the table so
			// it can react to the selection.
			exportButton.setEnabled(false);
			table.getSelectionModel().addListSelectionListener(new RuleSelectionListener(this, exportButton, table));
			importButton.addActionListener(e -> importSets());
			// The selection is read when the button is clicked, not when the listener is created.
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
			// Saving first writes any edits in the outgoing set panel into its set before that
			// panel is dropped.
			saveSetPanel();
			setPanel = panel;
			detail.removeAll();
			detail.add(panel, "grow");
			// The detail container changed after being shown, so it needs revalidate and repaint
			// to lay out and draw the new panel.
			detail.revalidate();
			detail.repaint();
		}

		private void saveSetPanel() {
			// setPanel is null before any set is shown and after applyConfiguration clears it.
			if (setPanel != null) {
				setPanel.save();
			}
		}

		private void importSets() {
			final JFileChooser fc = RewriteTool.createRewriteSetFileChooser();
			if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				final RewriteExport export = tool.importRewriteSets(fc.getSelectedFile());
				if (export != null) {
					// Imported sets are appended after the existing rows; a failed import returns
					// null and adds nothing.
					for (final RewriteSet set : export.getRewriteSets()) {
						setsTableModel.addRow(set);
					}
				}
			}
		}

		private void exportSets(final int[] rows) {
			// Saving first makes the exported copy of the currently shown set include its unsaved
			// edits.
			saveSetPanel();
			final RewriteExport export = new RewriteExport();
			// getSelectedRows gives indices in ascending order, so sets are exported in table
			// order.
			for (final int row : rows) {
				export.getRewriteSets().add(setsTableModel.getSetAt(row).copy());
			}
			final JFileChooser fc = RewriteTool.createRewriteSetFileChooser();
			if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
				File file = fc.getSelectedFile();
				// ".xml" is appended only when the name has no dot at all: "mysets" becomes
				// "mysets.xml", while "mysets.bak" is kept as typed.
				if (!file.getName().contains(".")) {
					file = new File(file.getParentFile(), file.getName() + ".xml");
				}
				// The result is not checked here because exportRewriteSets already reports
				// failures itself.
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
			// Without this save, pending name and host edits in the shown set panel would be
			// missing from the copies below.
			saveSetPanel();
			config.setToolEnabled(pMode.isToolEnabled());
			config.setDebugging(pMode.isDebugEnabled());
			final List<RewriteSet> sets = new ArrayList<>();
			for (final RewriteSet set : setsTableModel.getRows()) {
				// The configuration gets copies, so further edits in the table do not reach it
				// until the next update.
				sets.add(set.copy());
			}
			config.setSets(sets);
		}

		@Override
		protected void applyConfiguration(@NonNull final RewriteConfiguration config) {
			pMode.setToolEnabled(config.isToolEnabled());
			pMode.setDebugEnabled(config.isDebugging());
			// Dropping the reference stops a panel for a set from the old rows being saved into a
			// set no longer in the table.
			setPanel = null;
			detail.removeAll();
			final List<RewriteSet> sets = new ArrayList<>();
			for (final RewriteSet set : config.getSets()) {
				sets.add(set.copy());
			}
			// The table works on copies, leaving the configuration's own sets untouched while
			// editing.
			setsTableModel.setRows(sets);
		}

		@Override
		protected void configurationUpdated() {
			// Lets the tool act on the configuration that was just stored.
			tool.update();
		}

		static class RewriteSetsTableModel extends AbstractRowsTableModel<RewriteSet> {

			private static final long serialVersionUID = 1L;

			RewriteSetsTableModel(MySettingsPanel settingsPanel, List<RewriteSet> rewriteSets) {
				// The given sets are copied one by one into a list presized to their count, so the
				// model never holds the caller's objects.
				super(new ArrayList<RewriteSet>(rewriteSets.size()));
				for (final RewriteSet set : rewriteSets) {
					this.rows.add(set.copy());
				}
			}

			@Override
			public int getColumnCount() {
				return 2;
			}

			public RewriteSet getSetAt(int idx) {
				return rows.get(idx);
			}

			@Override
			public Object getValueAt(int row, int col) {
				var set = rows.get(row);
				switch (col) {
				case 0:
					if (set.isActive()) {
						return Boolean.TRUE;
					}
					return Boolean.FALSE;
				case 1:
					return set.getName();
				default:
					return null;
				}
			}

			@Override
			public void setValueAt(Object obj, int row, int col) {
				var set = rows.get(row);
				if (col == 0) {
					// Only the active check box column is written back; other columns are ignored.
					set.setActive((Boolean) obj);
				}
			}

			@Override
			public String getColumnName(int col) {
				// The active check box column has no header text.
				return col == 1 ? "Name" : "";
			}

			@Override
			public Class<?> getColumnClass(int col) {
				switch (col) {
				case 0:
					return Boolean.class;
				case 1:
					return String.class;
				default:
					return null;
				}
			}

			@Override
			public RewriteSet newRow() {
				var set = new RewriteSet();
				// A new set starts active with a placeholder name the user can rename in its
				// panel.
				set.setActive(true);
				set.setName("Untitled Set");
				return set;
			}

			@Override
			public boolean isCellEditable(int row, int col) {
				// Only the active check box is edited in the table; the name is edited in the
				// set's panel.
				if (col == 0) return true;
				return false;
			}
		}
	}
}
