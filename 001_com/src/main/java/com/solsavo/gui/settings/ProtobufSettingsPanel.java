/*
 * Groups the protocol buffer settings into two panels whose data comes from
 * AbstractProtocolBuffersViewer. RegistryPanel lists the descriptor sources held in the viewer's
 * type registry. Its table model adds a chosen .desc file or removes selected sources by calling
 * the registry at once, then reloads its snapshot. CachingPanel edits whether resolved descriptors
 * are cached and the cache TTL, and shows the descriptor cache's size, hits, misses, 304 count and
 * cached locations. It can also clear that cache.
 */
package com.solsavo.gui.settings;

import com.solsavo.Strings_;
import com.solsavo.config.ProtobufConfiguration;
import com.solsavo.gui.helper.BaseTableHelper;
import com.solsavo.gui.lib.EnableAwareJLabel;
import com.solsavo.gui.lib.table.RowsTableModel;
import com.solsavo.gui.transaction.viewers.protobuf.AbstractProtocolBuffersViewer;
import com.solsavo.gui.utils.FileChooserUtil;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.i18n.BundleUtils;
import com.solsavo.lib.ExtensionFileFilter;
import com.google.protobuf.DescriptorProtos;
import com.google.protobuf.Descriptors.DescriptorValidationException;
import com.lanrolia.protobuf.DescriptorPoolHolder;
import com.lanrolia.protobuf.SchemaSource;
import com.xk72.util.ResourceCache;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;

import org.violetlib.vaquaclient.JTableWithMargins;

public final class ProtobufSettingsPanel {
	/**
	 * Both panels are built once in the constructor. Every getter call returns a new array holding
	 * these same instances.
	 */
	private final RegistryPanel registryPanel;
	private final CachingPanel cachingPanel;

	public ProtobufSettingsPanel() {
		registryPanel = new RegistryPanel();
		cachingPanel = new CachingPanel();
	}

	public final SettingsPanel[] getPanels() {
		return new SettingsPanel[] { registryPanel, cachingPanel };
	}

	public final SettingsPanel[] getRegistryPanels() {
		return new SettingsPanel[] { registryPanel };
	}

	public static class RegistryPanel extends SettingsPanel {
		public RegistryPanel() {
			super("Registry");

			setHelp(BundleUtils.getString(Strings_.SETTINGS_PROTOBUF_HELP));

			RegistryTableModel tableModel = new RegistryTableModel(this);
			BaseTableHelper<File> base = new BaseTableHelper<File>(tableModel);
			base.setTitle(BundleUtils.getString(Strings_.SETTINGS_PROTOBUF_BLURB));
			base.setRowListener(null);
			base.attachTo(this);
		}

		/**
		 * Registry changes take effect in addRow and removeRows as they happen, so nothing is left
		 * to write here.
		 */
		@Override
		public boolean save() {
			return true;
		}

		/**
		 * Table model over the registry's descriptor sources, with one row per source showing its
		 * name. Cells are read-only, and rows change only through add and remove.
		 */
		static class RegistryTableModel extends AbstractTableModel implements RowsTableModel<File> {
			/**
			 * Taken from the viewer once, at construction. The model's additions and removals go
			 * straight to this registry.
			 */
			private DescriptorPoolHolder registry;
			final RegistryPanel registryPanel;
			private SchemaSource[] descriptors;

			RegistryTableModel(RegistryPanel registryPanel) {
				this.registry = AbstractProtocolBuffersViewer.getTypeRegistry();
				this.registryPanel = registryPanel;
				reload();
			}

			/**
			 * Re-reads the sources from the registry pool and fires row events by comparing the
			 * old and new counts. For example, growing from 2 to 3 sources updates rows 0-1 and
			 * inserts row 2.
			 */
			private void reload() {
				int oldNumRows = descriptors == null ? 0 : descriptors.length;
				descriptors = registry.getPool().getSources();
				int numRows = descriptors.length;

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
				return 1;
			}

			@Override
			public Class<?> getColumnClass(int column) {
				return String.class;
			}

			@Override
			public String getColumnName(int column) {
				switch (column) {
					case 0:
						return "Descriptor";
					default:
						return null;
				}
			}

			@Override
			public int getRowCount() {
				return descriptors.length;
			}

			@Override
			public Object getValueAt(int row, int column) {
				SchemaSource descriptor = descriptors[row];
				switch (column) {
					case 0:
						return descriptor.sourceName;
					default:
						return null;
				}
			}

			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}

			@Override
			public File newRow() {
				// Offers every file but preselects the .desc filter.
				JFileChooser fc = FileChooserUtil.getChooser();
				fc.setAcceptAllFileFilterUsed(true);
				ExtensionFileFilter eff = new ExtensionFileFilter("desc");
				fc.addChoosableFileFilter(eff);
				fc.setFileFilter(eff);
				int i = fc.showOpenDialog(registryPanel);
				// Cancel or error returns null, which addRow ignores.
				if (i == JFileChooser.APPROVE_OPTION) {
					return fc.getSelectedFile();
				}
				return null;
			}

			/**
			 * Loads the file under its own name and closes the stream before reloading. It then
			 * returns the row whose source name matches that name. A null file, an error or no
			 * match gives -1, and errors are shown with a hint about invalid files or missing
			 * dependencies.
			 */
			@Override
			public int addRow(File file) {
				if (file == null) {
					return -1;
				}
				try {
					try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
						registry.addDescriptorSet(file.getName(), in);
					}
					reload();
					for (int i = 0; i < descriptors.length; i++) {
						if (file.getName().equals(descriptors[i].sourceName)) {
							return i;
						}
					}
					return -1;
				}
				catch (Exception ex) {
					registryPanel.ctx.error("Error", "Error adding descriptor " + file.getName() + ".  The most likely reason for " +
							"this error is that the uploaded file is not a valid descriptor or is missing required dependencies.  You " +
							"can upload any required descriptors first and then retry.", ex);
					return -1;
				}
			}

			@Override
			public File getRowAt(int row) {
				throw new UnsupportedOperationException();
			}

			@Override
			public void setRowAt(int row, File data) {
				throw new UnsupportedOperationException();
			}

			@Override
			public boolean isRemovable(int row) {
				// The first two rows, indices 0 and 1, are never removable.
				if (row > 1) {
					return true;
				}
				return false;
			}

			/**
			 * Indices refer to the descriptors snapshot, which is not reloaded until after the
			 * loop, so each index stays valid while earlier rows are removed. A failed removal is
			 * reported and the remaining rows are still tried.
			 */
			@Override
			public void removeRows(int[] rows, int[] modelRows) {
				for (int row : modelRows) {
					SchemaSource descriptor = descriptors[row];
					try {
						registry.removeDescriptorSet(descriptor);
					}
					catch (Exception ex) {
						registryPanel.ctx.error("Error", "Error deleting descriptor " + descriptor.sourceName + ".  The most likely reason " +
								"for this error is that the descriptor you attempted to delete contains definitions required by one of " +
								"the remaining descriptors.", ex);
					}
				}
				reload();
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
			public List<File> getRows() {
				throw new UnsupportedOperationException();
			}

			@Override
			public void setRows(List<File> data) {
				throw new UnsupportedOperationException();
			}
		}
	}

	public static class CachingPanel extends SettingsPanel {
		/**
		 * The checkbox and the TTL field start from the protobuf configuration, and only save
		 * writes them back.
		 */
		private final JCheckBox bCacheProtobufDescriptors = new JCheckBox("Cache resolved protobuf descriptors");
		private final JTextField fCacheTTL = new JTextField(7);

		public CachingPanel() {
			super("Cache");

			ProtobufConfiguration config = ctx.getConfiguration().getProtobufConfiguration();
			bCacheProtobufDescriptors.setSelected(config.isCacheDescriptors());
			// The configuration holds the TTL in milliseconds, but the field shows whole seconds.
			// 30000 displays as 30, and 1500 displays as 1 because integer division drops the
			// remainder.
			fCacheTTL.setText(String.valueOf(config.getHeuristicTTL() / 1000L));
			JPanel panel = new JPanel(FormUtils.createCenteredLayout());
			panel.add(bCacheProtobufDescriptors, "skip, gaptop u");
			panel.add(new EnableAwareJLabel("Cache TTL (seconds):", fCacheTTL));
			panel.add(fCacheTTL);

			// hook up the enabled state
			Component cTTL = fCacheTTL;
			JCheckBox cCacheResolvedDescriptors = bCacheProtobufDescriptors;
			// The TTL field starts enabled only if the panel is enabled and caching is ticked.
			// CachingEnableListener is registered on the checkbox's change events to handle later
			// toggles.
			cTTL.setEnabled(isEnabled() && cCacheResolvedDescriptors.isSelected());
			cCacheResolvedDescriptors.addChangeListener(new CachingEnableListener(this, cTTL, cCacheResolvedDescriptors));

			UIUtils.styleCheckBox(bCacheProtobufDescriptors);
			UIUtils.styleTextField(fCacheTTL);

			// cache information
			final ResourceCache cache = AbstractProtocolBuffersViewer.getDescriptorCache().getCache();
			// These counts are read once, when the panel is built, and only the Clear Cache button
			// below refreshes them. Each label is tied to the TTL field, like the captions are.
			final EnableAwareJLabel cacheSizeLabel = new EnableAwareJLabel("" + cache.size(), fCacheTTL);
			final EnableAwareJLabel hitsLabel = new EnableAwareJLabel("" + cache.getHits(), fCacheTTL);
			final EnableAwareJLabel missesLabel = new EnableAwareJLabel("" + cache.getMisses(), fCacheTTL);
			final EnableAwareJLabel notModifiedsLabel = new EnableAwareJLabel("" + cache.getNotModifieds(), fCacheTTL);
			panel.add(new EnableAwareJLabel("Cache size:", fCacheTTL));
			panel.add(cacheSizeLabel);
			panel.add(new EnableAwareJLabel("Hits:", fCacheTTL));
			panel.add(hitsLabel);
			panel.add(new EnableAwareJLabel("Misses:", fCacheTTL));
			panel.add(missesLabel);
			panel.add(new EnableAwareJLabel("304s:", fCacheTTL));
			panel.add(notModifiedsLabel);

			// cached locations table
			final CacheLocationsTableModel model = new CacheLocationsTableModel(cache);
			JTable table = new JTableWithMargins(model);
			table.setRowSorter(new TableRowSorter<>(model));
			// Starts the locations table sorted on its only column.
			table.getRowSorter().toggleSortOrder(0);
			TableUtils.applyTableStyle(table);
			JScrollPane scrollPane = new JScrollPane(table);
			panel.add(scrollPane, "span, grow, pushx, height 200px");

			// cache clear button
			final JButton clearCache = new JButton("Clear Cache");
			clearCache.addActionListener(new AbstractAction() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Clears the cache, then re-reads every statistic and the location list,
					// because the labels and the table model only show what was read earlier.
					cache.clear();
					cacheSizeLabel.setText("" + cache.size());
					hitsLabel.setText("" + cache.getHits());
					missesLabel.setText("" + cache.getMisses());
					notModifiedsLabel.setText("" + cache.getNotModifieds());
					model.refresh();
				}
			});
			panel.add(clearCache, "span, left, wmin button, gaptop r");

			add(panel);
		}

		/**
		 * Rejects a negative TTL by throwing SettingsException before the inherited checks in
		 * super.preSave run.
		 */
		@Override
		public boolean preSave() throws SettingsException {
			int ttl = prefToInt("Heuristic Cache TTL", fCacheTTL.getText());
			if (ttl < 0) {
				throw new SettingsException("Heuristic Cache TTL", "Please enter a non-negative number.");
			}

			return super.preSave();
		}

		@Override
		public boolean save() {
			final ProtobufConfiguration cConfig = ctx.getConfiguration().getProtobufConfiguration();
			// Converts seconds back to milliseconds. Multiplying by 1000L makes the product a
			// long, so 3000000 seconds gives 3000000000 rather than overflowing an int.
			cConfig.setHeuristicTTL(prefToIntSafe(fCacheTTL.getText()) * 1000L);
			cConfig.setCacheDescriptors(bCacheProtobufDescriptors.isSelected());
			return true;
		}
	}

	/**
	 * Read-only, one-column model listing the URIs the descriptor cache currently holds. refresh
	 * fetches the list at construction and after a clear.
	 */
	static class CacheLocationsTableModel extends AbstractTableModel {
		private final ResourceCache<DescriptorProtos.FileDescriptorSet, DescriptorValidationException> cache;
		private List<URI> cached;

		CacheLocationsTableModel(ResourceCache<DescriptorProtos.FileDescriptorSet, DescriptorValidationException> cache) {
			this.cache = cache;
			refresh();
		}

		public void refresh() {
			cached = cache.getCachedLocations();
			fireTableDataChanged();
		}

		/**
		 * A RuntimeException, such as a row past the end of the list, gives an empty cell instead
		 * of reaching the table.
		 */
		@Override
		public Object getValueAt(int row, int column) {
			try {
				URI uri = cached.get(row);
				switch (column) {
					case 0:
						return uri.toString();
					default:
						return null;
				}
			}
			catch (RuntimeException ex) {
				return null;
			}
		}

		@Override
		public int getRowCount() {
			return cached.size();
		}

		@Override
		public int getColumnCount() {
			return 1;
		}

		@Override
		public Class<?> getColumnClass(int column) {
			return String.class;
		}

		/**
		 * Every column gets this header, and the model has only one column.
		 */
		@Override
		public String getColumnName(int column) {
			return "Currently Cached Resources";
		}
	}
}
