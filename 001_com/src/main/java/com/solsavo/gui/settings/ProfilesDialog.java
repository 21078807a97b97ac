/*
 * Shows the configuration profiles in a resizable dialog with an Active column and a Name column,
 * and Escape closes it. ProfilesTableModel reads the profile list and the active profile from the
 * shared CharlesContext. It turns each table action into a context call: ticking Active restores
 * that profile, editing Name renames it, and the helper's add and remove actions create or delete
 * profiles. After every change the model reloads from the context and fires row events sized to
 * the difference. The context stays the source of truth and the table only mirrors it.
 */
package com.solsavo.gui.settings;

import com.solsavo.CharlesContext;
import com.solsavo.gui.helper.BaseTableHelper;
import com.solsavo.gui.lib.ExtendedJOptionPane;
import com.solsavo.gui.lib.PackAwareJDialog;
import com.solsavo.gui.lib.table.RowsTableModel;
import com.solsavo.gui.utils.FormUtils;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.table.AbstractTableModel;

public class ProfilesDialog extends PackAwareJDialog {
	/**
	 * Shared context singleton. The table model reaches it through its dialog field for every
	 * profile read and change.
	 */
	final CharlesContext ctx = CharlesContext.getInstance();

	public ProfilesDialog(Frame owner, String title) {
		super(owner, title);

		getContentPane().setLayout(FormUtils.createFillLayout());

		final JPanel panel = new JPanel(FormUtils.createWideLayout());
		getContentPane().add(panel, "push, grow");

		final ProfilesTableModel tableModel = new ProfilesTableModel(this);
		final BaseTableHelper<String> base = new BaseTableHelper<>(tableModel);
		base.setColumn(1);
		base.setTitle("Profiles contain a complete copy of all your configuration settings.\n" +
				"\n" +
				"The currently active profile is updated each time you change your current settings, when " +
				"you change your active profile all your settings are reverted to the state they were in when you last used " +
				"that profile.\n" +
				"\n" +
				"Be aware that if you import a saved configuration it will overwrite the settings for your current profile.  We " +
				"recommend using import/export to backup or create a snapshot of your current configuration and profiles to maintain multiple parallel workspaces.\n");
		base.attachTo(panel);

		// Binding on the root pane with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes Escape close the
		// dialog whichever child holds focus, including the table.
		getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), "escape");
		getRootPane().getActionMap().put("escape", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				dispose();
			}
		});

		setResizable(true);
		
		// pack must come before setLocationRelativeTo so the dialog's final size is known when it
		// is centred on the owner.
		pack();
		setLocationRelativeTo(getOwner());
		base.focusTable();
	}

	/**
	 * Table model whose rows are profile names. It holds only a snapshot of the context's list and
	 * active name, which reload refreshes after each change. The row-object methods of
	 * RowsTableModel that it does not support throw UnsupportedOperationException.
	 */
	static class ProfilesTableModel extends AbstractTableModel implements RowsTableModel<String> {
		/**
		 * Snapshot of the context's profiles and active profile. Both are null until the
		 * constructor's first reload.
		 */
		private List<String> profiles = null;
		private String current = null;
		final ProfilesDialog dialog;

		ProfilesTableModel(ProfilesDialog dialog) {
			super();
			this.dialog = dialog;
			reload();
		}

		/**
		 * Replaces the snapshot and tells the table what changed by comparing old and new sizes.
		 * Shrinking from 3 to 2 rows fires an update for rows 0-1 and a delete for row 2. Growing
		 * from 2 to 4 fires an update for 0-1 and an insert for 2-3. Equal sizes fire only an
		 * update.
		 */
		private void reload() {
			int oldNumRows = profiles == null ? 0 : profiles.size();
			profiles = dialog.ctx.getProfiles();
			current = dialog.ctx.getCurrentProfile();
			int numRows = profiles.size();
			if (numRows < oldNumRows) {
				fireTableRowsUpdated(0, numRows - 1);
				fireTableRowsDeleted(numRows, oldNumRows - 1);
			}
			else if (numRows > oldNumRows) {
				fireTableRowsUpdated(0, oldNumRows - 1);
				fireTableRowsInserted(oldNumRows, numRows - 1);
			}
			else {
				fireTableRowsUpdated(0, oldNumRows - 1);
			}
		}

		@Override
		public int getColumnCount() {
			return 2;
		}

		@Override
		public Class<?> getColumnClass(int column) {
			if (column == 0) {
				return Boolean.class;
			}
			return String.class;
		}

		@Override
		public String getColumnName(int column) {
			switch (column) {
				case 0:
					return "Active";
				case 1:
					return "Name";
				default:
					return null;
			}
		}

		@Override
		public int getRowCount() {
			return profiles.size();
		}

		@Override
		public Object getValueAt(int row, int column) {
			String profile = profiles.get(row);
			switch (column) {
				case 0:
					// Active is computed, and it is true only for the row whose name equals the
					// active profile.
					return profile.equals(current);
				case 1:
					return profile;
				default:
					return null;
			}
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			if (column == 1) {
				String profile = profiles.get(row);
				// Names stay fixed for null entries and for the profile named default. The Active
				// column stays editable on every row.
				if (profile == null || "default".equals(profile)) {
					return false;
				}
			}
			return true;
		}

		@Override
		public void setValueAt(Object aValue, int row, int column) {
			String profile = profiles.get(row);
			if (column == 0) {
				// Only a tick acts and unticking does nothing. The reload at the end redraws the
				// row from the context, so the box shows the real state again.
				if (Boolean.TRUE.equals(aValue)) {
					try {
						dialog.ctx.restoreProfile(profile);
						current = profile;
					}
					catch (Exception ex) {
						dialog.ctx.error("Error", "Error restoring profile " + profile, ex);
					}
				}
			}
			else if (column == 1) {
				String newName = String.valueOf(aValue);
				// An unchanged name skips the context call. After a rename the active name is
				// re-read from the context rather than kept, since the renamed profile may be the
				// active one.
				if (!newName.equals(profile)) {
					try {
						dialog.ctx.renameProfile(profile, newName);
						profiles.set(row, newName);
						current = dialog.ctx.getCurrentProfile();
					}
					catch (Exception ex) {
						dialog.ctx.error("Error", "Error renaming profile.", ex);
					}
				}
			}
			// Reloading even after a failed call puts the table back in line with the context.
			reload();
		}

		/**
		 * Picks the first free name: Untitled, then Untitled 0, Untitled 1 and so on. With
		 * Untitled and Untitled 0 taken it returns Untitled 1.
		 */
		@Override
		public String newRow() {
			int i = 0;
			String newName = "Untitled";
			while (dialog.ctx.getProfiles().contains(newName)) {
				newName = "Untitled " + (i++);
			}
			return newName;
		}

		/**
		 * Creates the profile in the context, then returns its index in the reloaded list. The
		 * result is -1 when creation failed and the name is absent.
		 */
		@Override
		public int addRow(String row) {
			try {
				dialog.ctx.createProfile(row);
			}
			catch (Exception ex) {
				dialog.ctx.error("Error", "Error creating profile " + row, ex);
			}
			reload();
			return profiles.indexOf(row);
		}

		@Override
		public String getRowAt(int row) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void setRowAt(int row, String data) {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean isRemovable(int row) {
			String profile = profiles.get(row);
			// The default profile, the active profile and null entries are never removable.
			if (profile == null || profile.equals("default") || profile.equals(current)) {
				return false;
			}
			return true;
		}

		@Override
		public void removeRows(int[] rows, int[] modelRows) {
			String message = "Are you sure you want to delete all selected profiles? This action cannot be undone.";
			// When the two arrays differ in length, the prompt adds that the default and active
			// profiles are kept.
			if (rows.length != modelRows.length) {
				message += " Note that the default profile and the currently active profile cannot be deleted.";
			}
			int result = ExtendedJOptionPane.showConfirm(dialog, message, "Delete Profiles");
			if (result == JOptionPane.YES_OPTION) {
				// Each deletion is tried on its own: a failure is reported and the loop goes on.
				// Indices stay valid because the snapshot is reloaded only once, after the loop.
				for (int row : modelRows) {
					String profile = profiles.get(row);
					try {
						dialog.ctx.deleteProfile(profile);
					}
					catch (Exception ex) {
						dialog.ctx.error("Error", "Error deleting profile " + profile, ex);
					}
				}
				reload();
			}
		}

		@Override
		public int[] shiftRows(int[] rows, int delta) {
			throw new UnsupportedOperationException();
		}

		@Override
		public int[] moveRows(int[] rows, int delta) {
			throw new UnsupportedOperationException();
		}

		@Override
		public List<String> getRows() {
			throw new UnsupportedOperationException();
		}

		@Override
		public void setRows(List<String> row) {
			throw new UnsupportedOperationException();
		}
	}
}
