/*
 * Sets up JTable appearance and sizes table columns from their content, for plain tables and tree
 * tables alike. applyTableStyle fixes the font and row height first, then installs default
 * renderers per value class, then aligns column headers to those renderers, and finally styles the
 * embedded tree of a JTreeTable. autoSizeColumns works apart from styling: it measures header and
 * cell renderer components to set column widths. stopEditingRecursively walks a component
 * hierarchy and asks every JTable it reaches to end its active cell edit.
 */
package com.solsavo.gui.utils;

import com.solsavo.gui.lib.LongKey;
import com.solsavo.gui.lib.table.CharlesDefaultTableCellRenderer;
import com.solsavo.gui.lib.table.CharlesDefaultTableHeaderCellRenderer;
import com.solsavo.gui.lib.table.DurationTableCellRenderer;
import com.solsavo.gui.lib.table.SizeTableCellRenderer;
import com.solsavo.gui.lib.table.SizedTableModel;
import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.session.tables.DateTimeTableCellRenderer;
import com.solsavo.gui.session.tables.YesNoTableCellRenderer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.time.Duration;
import java.util.Date;
import java.util.EnumSet;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.plaf.UIResource;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import org.eclipse.jdt.annotation.NonNull;
import org.violetlib.vaquaclient.JTableWithMargins;

public final class TableUtils {

	public enum TableOptions {
		NoStripes, // Do not apply the striped effect
		CustomFont, // Apply the configured table font; otherwise keep the table's current font
		ContentTextSize, // Use the text area font instead of the table font
		ReadOnly; // Boolean cells are shown as yes/no text
	}

	/**
	 * With no options, stripes are applied, the table keeps its current font, and Boolean cells
	 * keep JTable's default check box renderer.
	 */
	static public void applyTableStyle(JTable table) {
		applyTableStyle(table, EnumSet.noneOf(TableOptions.class));
	}

	/**
	 * The steps run in a set order: default renderers must be in place before
	 * applyHeaderRenderers, because header alignment is copied from the renderer each column
	 * resolves to.
	 */
	static public void applyTableStyle(JTable table, EnumSet<@NonNull TableOptions> options) {
		UIUtils.enableFillViewport(table);
		table.setOpaque(true);
		ThemeUtils.enableThemeBackground(table);
		table.setIntercellSpacing(new Dimension(8, 0));
		table.setShowVerticalLines(true);
		if (table instanceof JTableWithMargins) {
			table.putClientProperty("JTable.viewStyle", "inset");
		}
		boolean stripes = !options.contains(TableOptions.NoStripes);
		if (stripes) {
			table.putClientProperty("Quaqua.Table.style", "striped");
		}
		boolean hasCustomFont = options.contains(TableOptions.CustomFont);
		if (hasCustomFont) {
			Font font = MonospacedFonts.loadConfiguredFont(options.contains(TableOptions.ContentTextSize) ?
			  "TextArea" : "Table");
			table.setFont(font);
			int fontHeight = MonospacedFonts.getFontHeight(table, font);
			// The row margin counts as at least 3 pixels and is doubled for top and bottom, so a
			// 14 pixel font with a row margin of 1 gives 14 + 6 = 20; the row height can grow but
			// never shrinks.
			int margin = Math.max(3, table.getRowMargin());
			table.setRowHeight(Math.max(table.getRowHeight(), fontHeight + (margin << 1)));
			if (table.getTableHeader() != null) {
				table.getTableHeader().setFont(MonospacedFonts.loadConfiguredFont("TableHeader"));
			}
		} else {
			int fontHeight = MonospacedFonts.getFontHeight(table, table.getFont());
			int margin = Math.max(3, table.getRowMargin());
			table.setRowHeight(Math.max(table.getRowHeight(), fontHeight + (margin << 1)));
		}

		// Object and Number cover any column class without a closer match, since JTable looks up
		// default renderers along the class hierarchy.
		table.setDefaultRenderer(Object.class, new CharlesDefaultTableCellRenderer());
		table.setDefaultRenderer(Number.class, CharlesDefaultTableCellRenderer.RIGHT_RENDERER);

		table.setDefaultRenderer(LongKey.class, new SizeTableCellRenderer());
		table.setDefaultRenderer(Duration.class, new DurationTableCellRenderer());
		table.setDefaultRenderer(Date.class, new DateTimeTableCellRenderer());
		// Without ReadOnly, Boolean columns keep JTable's own check box renderer.
		if (options.contains(TableOptions.ReadOnly)) {
			table.setDefaultRenderer(Boolean.class, new YesNoTableCellRenderer());
		}

		applyHeaderRenderers(table);

		if (table instanceof JTreeTable) {
			applyTreeStyle((JTreeTable) table, stripes, hasCustomFont);
		}
	}

	/**
	 * Only the tree embedded in a JTreeTable is styled here; the enclosing table has already been
	 * styled by applyTableStyle.
	 */
	private static void applyTreeStyle(JTreeTable table, boolean stripes, boolean hasCustomFont) {
		JTree tree = table.getTree();
		if (hasCustomFont) {
			tree.setFont(MonospacedFonts.loadConfiguredFont("Tree"));
		}
		if (stripes) {
			// A non-opaque tree does not fill its own background, so the table's stripes show
			// through its rows.
			tree.setOpaque(false);
		}
		table.getTree().putClientProperty("Quaqua.Component.cellRendererFor", table);
		tree.addMouseListener(new TreePopupMouseAdapter(tree, table));
	}

	/**
	 * Header alignment follows whichever renderer each column resolves to, so the result depends
	 * on the default renderers installed just before this call.
	 */
	private static void applyHeaderRenderers(JTable table) {
		if (table.getTableHeader() != null) {
			table.getTableHeader().setOpaque(true);
			ThemeUtils.enableThemeBackground(table.getTableHeader());
		}

		// Column headers are aligned like the content in their column
		for (int col = 0; col < table.getColumnCount(); ++col) {
			TableColumn column = table.getColumnModel().getColumn(col);
			// Explicitly set header renderers are kept; only a missing one or a look-and-feel one
			// (marked UIResource) is replaced.
			if (column.getHeaderRenderer() == null || column.getHeaderRenderer() instanceof UIResource) {
				// Column indices here are view positions, and the model is asked with the model
				// index so reordered columns get the right class.
				int modelColumn = table.convertColumnIndexToModel(col);
				Class<?> columnClass = table.getModel().getColumnClass(modelColumn);
				TableCellRenderer valueRenderer = column.getCellRenderer() != null ? column.getCellRenderer() :
				  table.getDefaultRenderer(columnClass);
				// Only JLabel renderers expose an alignment; left or leading alignment leaves the
				// header renderer unchanged.
				if (valueRenderer instanceof JLabel) {
					JLabel cell = (JLabel) valueRenderer;
					int el = cell.getHorizontalAlignment();
					if (el == SwingConstants.CENTER) {
						column.setHeaderRenderer(CharlesDefaultTableHeaderCellRenderer.CENTER);
					} else if (el == SwingConstants.RIGHT) {
						column.setHeaderRenderer(CharlesDefaultTableHeaderCellRenderer.RIGHT);
					}
				}
			}
		}
	}

	/**
	 * JTable reads this client property and ends an active edit when focus moves away from the
	 * table.
	 */
	static public void enableTerminateEditOnFocusLost(JTable tv) {
		tv.putClientProperty("terminateEditOnFocusLost", true);
	}

	/**
	 * Returns true if at least one column was resized; columns already sized by this method or by
	 * the user are skipped on later calls.
	 */
	static public boolean autoSizeColumns(JTable table) {
		boolean changed = false;
		for (int col = 0; col < table.getColumnCount(); ++col) {
			TableColumn column = table.getColumnModel().getColumn(col);

			// Only columns that still have the default TableColumn sizes are auto-sized.

			boolean previouslyAutoSized = column.getMinWidth() == 15 &&
			  column.getPreferredWidth() == 75 &&
			  column.getWidth() == 75 &&
			  column.getMaxWidth() == Integer.MAX_VALUE;

			if (!previouslyAutoSized) {
				continue;
			}

			TableModel model = table.getModel();
			SizedTableModel sizedTableModel = model instanceof SizedTableModel ? (SizedTableModel) model : null;
			int modelColumn = table.convertColumnIndexToModel(col);

			// Compute the header width
			int minHeaderWidth;
			// A model-supplied minimum width takes the place of measuring the header; without a
			// header component a fixed 20 pixels is used.
			Integer minWidth = sizedTableModel != null ? sizedTableModel.minWidth(modelColumn) : null;
			if (minWidth != null) {
				minHeaderWidth = minWidth;
			} else {
				int headerWidth;
				if (column.getHeaderRenderer() != null) {
					TableCellRenderer headerRenderer = column.getHeaderRenderer();
					Component head = headerRenderer.getTableCellRendererComponent(table,
					  column.getHeaderValue(), false, false, 0, col);
					headerWidth = head.getPreferredSize().width;
				} else {
					if (table.getTableHeader() == null) {
						headerWidth = 20;
					} else {
						TableCellRenderer headerRenderer = table.getTableHeader().getDefaultRenderer();
						Component head = headerRenderer.getTableCellRendererComponent(table,
						  column.getHeaderValue(), false, false, 0, col);
						headerWidth = head.getPreferredSize().width;
					}
				}
				minHeaderWidth = headerWidth;
			}
			// Both widths include the intercell spacing, which is 8 pixels once applyTableStyle
			// has run.
			minHeaderWidth += table.getIntercellSpacing().width;

			// Get size for the widest cell of the column
			int newWidth;
			Integer preferredWidth = sizedTableModel != null ? sizedTableModel.preferredWidth(modelColumn) : null;
			if (preferredWidth != null) {
				newWidth = preferredWidth;
			} else {
				int headerWidth = 0;
				TableCellRenderer headerRenderer = column.getHeaderRenderer();
				if (headerRenderer == null) {
					if (table.getTableHeader() != null) {
						headerRenderer = table.getTableHeader().getDefaultRenderer();
					}
				}
				if (headerRenderer != null) {
					Component head = headerRenderer.getTableCellRendererComponent(table,
					  column.getHeaderValue(), false, false, 0, col);
					headerWidth = head.getPreferredSize().width;
				}

				int availWidth = headerWidth;
				TableCellRenderer cellRenderer = table.getCellRenderer(0, col);
				// When the model asks not to measure values, one reference value is rendered
				// instead, and the 300 pixel cap below does not apply.
				if (sizedTableModel != null && !sizedTableModel.measureColumnValues(modelColumn)) {
					Object data = sizedTableModel.referenceValue(modelColumn);
					Component component = cellRenderer.getTableCellRendererComponent(table, data, false, false,
					  0, col);
					newWidth = Math.max(component.getPreferredSize().width, headerWidth);
				} else {
					int count = table.getRowCount();
					if (count > 0) {
						// At most the first 100 view rows are measured, each converted to its
						// model row so sorting does not mix up values.
						for (int i = 0; i < Math.min(100, count); i++) {
							Object data = model.getValueAt(table.convertRowIndexToModel(i), modelColumn);
							Component component = cellRenderer.getTableCellRendererComponent(table, data, false, false,
							  i, col);
							int w = component.getPreferredSize().width;
							if (component instanceof JTree) {
								w += 4;
							}
							if (w > availWidth) {
								availWidth = w;
							}
						}
					} else {
						// An empty table measures the renderer with a null value, so the column is
						// at least as wide as an empty cell.
						Component component = cellRenderer.getTableCellRendererComponent(table, null, false, false,
						  0, col);
						int w = component.getPreferredSize().width;
						if (component instanceof JTree) {
							w += 4;
						}
						if (w > availWidth) {
							availWidth = w;
						}
					}
					// Sampled widths are capped at 300: a 60 pixel header with a 420 pixel widest
					// cell gives 300, then 308 after spacing.
					newWidth = Math.min(300, availWidth);
				}
			}

			newWidth += table.getIntercellSpacing().width;

			// A column whose preferred width is also its maximum cannot grow past its content
			// width.
			boolean makesColumnNonResizable = sizedTableModel != null && sizedTableModel.preferredWidthIsMaxWidth(modelColumn);
			if (makesColumnNonResizable) {
				column.setMaxWidth(newWidth);
			} else {
				// Grow weight scales the maximum from 1000 pixels at weight 0 to about 1.07
				// billion at weight 0.5.
				float weight = sizedTableModel != null ? sizedTableModel.growWeight(modelColumn) : 0;
				column.setMaxWidth((int) (1000 + weight * (float) (Integer.MAX_VALUE - 1000)));
			}
			// Setting width as well as preferred width makes the new size show at once, not only
			// after the next layout pass.
			column.setPreferredWidth(newWidth);
			column.setWidth(newWidth);

			// Numeric-like columns cannot shrink below their content width
			Class<?> columnClass = table.getModel().getColumnClass(table.convertColumnIndexToModel(col));
			// Numbers, sizes, durations, booleans and dates get their full content width as
			// minimum; other columns may shrink down to their header width.
			boolean isNumeric = Number.class.isAssignableFrom(columnClass) || columnClass == LongKey.class ||
			  columnClass == Duration.class || columnClass == Boolean.class || columnClass == Date.class;
			if (isNumeric) {
				column.setMinWidth(newWidth);
			} else {
				column.setMinWidth(minHeaderWidth);
			}

			changed = true;
		}
		return changed;
	}

	/**
	 * Returns false if any editor refused to stop; for a JTable the walk does not go into its
	 * children.
	 */
	public static boolean stopEditingRecursively(Container container) {
		if (container instanceof JTable) {
			JTable table = (JTable) container;
			if (table.getCellEditor() != null) {
				return table.getCellEditor().stopCellEditing();
			}
			return true;
		}
		boolean result = true;
		// The loop keeps going after a failure so every table in the hierarchy still gets a chance
		// to stop editing.
		for (Component c : container.getComponents()) {
			if (c instanceof Container) {
				if (!stopEditingRecursively((Container) c)) {
					result = false;
				}
			}
		}
		return result;
	}
}
