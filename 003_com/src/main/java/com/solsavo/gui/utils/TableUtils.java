/*
 * Gives JTables a common look and sizes their columns. setupTableWithOptions sets spacing,
 * striping, fonts, row height and per-type renderers, then header renderers and, for a JTreeTable,
 * the embedded tree. TableOptions flags turn off stripes, choose monospace fonts or add a yes/no
 * Boolean renderer. sizeColumnsToContent widens columns still at Swing's default widths,
 * preferring sizes from a SizedTableModel over measuring renderers. stopEditing walks a container
 * tree to end cell editing in each table inside it.
 */
package com.solsavo.gui.utils;

import com.solsavo.gui.lib.LongWrapper;
import com.solsavo.gui.lib.table.CharlesDefaultTableCellRenderer;
import com.solsavo.gui.lib.table.CharlesDefaultTableHeaderCellRenderer;
import com.solsavo.gui.lib.table.SizedTableModel;
import com.solsavo.gui.lib.table.DurationTableCellRenderer;
import com.solsavo.gui.lib.table.SizeTableCellRenderer;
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
import javax.swing.plaf.UIResource;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import org.eclipse.jdt.annotation.NonNull;
import org.violetlib.vaquaclient.JTableWithMargins;

public final class TableUtils {

  public static void setupTable(JTable table) {
    setupTableWithOptions(table, EnumSet.noneOf(TableUtils.TableOptions.class));
  }

  public static void setupTableWithOptions(JTable table, EnumSet<@NonNull TableOptions> options) {
    UIUtils.enableFillViewport(table);
    table.setOpaque(true);
    AppearanceManager.applyThemedBackground(table);
    // Eight pixels of horizontal gap between cells and none vertically; sizeColumnsToContent adds
    // this gap to every width it computes.
    table.setIntercellSpacing(new Dimension(8, 0));
    table.setShowVerticalLines(true);
    if (table instanceof JTableWithMargins) {
      table.putClientProperty("JTable.viewStyle", "inset");
    }
    // The striping choice is also passed to setupTreeTable, which makes the tree transparent so
    // the stripes show through.
    boolean striped = !options.contains(TableOptions.NoStripes);
    if (striped) {
      table.putClientProperty("Quaqua.Table.style", "striped");
    }

    boolean customFont = options.contains(TableOptions.CustomFont);
    if (customFont) {
      // ContentTextSize matters only together with CustomFont, where it picks the TextArea font
      // key instead of Table.
      Font font = MonospaceFonts.fontForKey(options.contains(TableOptions.ContentTextSize) ? "TextArea" : "Table");
      table.setFont(font);
      // Row height never shrinks: it becomes at least the font height plus twice the row margin,
      // with the margin counted as at least 3. For a 14-pixel font and margin 1 this is 14 + (3 <<
      // 1) = 20.
      table.setRowHeight(Math.max(table.getRowHeight(), MonospaceFonts.fontHeight(table, font) + (Math.max(3, table.getRowMargin()) << 1)));
      if (table.getTableHeader() != null) {
        table.getTableHeader().setFont(MonospaceFonts.fontForKey("TableHeader"));
      }
    } else {
      table.setRowHeight(Math.max(table.getRowHeight(), MonospaceFonts.fontHeight(table, table.getFont()) + (Math.max(3, table.getRowMargin()) << 1)));
    }

    // Renderers must be in place before applyHeaderRenderers, which reads each column's renderer
    // alignment to choose its header renderer.
    table.setDefaultRenderer(Object.class, new CharlesDefaultTableCellRenderer());
    table.setDefaultRenderer(Number.class, CharlesDefaultTableCellRenderer.CENTER_RENDERER);
    table.setDefaultRenderer(LongWrapper.class, new SizeTableCellRenderer());
    table.setDefaultRenderer(Duration.class, new DurationTableCellRenderer());
    table.setDefaultRenderer(Date.class, new DateTimeTableCellRenderer());
    // Boolean columns keep Swing's default renderer unless ReadOnly is given.
    if (options.contains(TableOptions.ReadOnly)) {
      table.setDefaultRenderer(Boolean.class, new YesNoTableCellRenderer());
    }
    applyHeaderRenderers(table);

    if (table instanceof JTreeTable) {
      // The embedded tree takes the same striping and font choices, passed in as flags.
      setupTreeTable((JTreeTable) table, striped, customFont);
    }
  }

  private static void setupTreeTable(JTreeTable treeTable, boolean striped, boolean customFont) {
    JTree tree = treeTable.getTree();
    if (customFont) {
      tree.setFont(MonospaceFonts.fontForKey("Tree"));
    }
    if (striped) {
      tree.setOpaque(false);
    }
    // The tree gets a client property naming its tree table, and a TreePopupListener for mouse
    // events.
    treeTable.getTree().putClientProperty("Quaqua.Component.cellRendererFor", treeTable);
    tree.addMouseListener(new TreePopupListener(tree, treeTable));
  }

  private static void applyHeaderRenderers(JTable table) {
    if (table.getTableHeader() != null) {
      table.getTableHeader().setOpaque(true);
      AppearanceManager.applyThemedBackground(table.getTableHeader());
    }

    for (int i = 0; i < table.getColumnCount(); i++) {
      TableColumn column = table.getColumnModel().getColumn(i);
      // Only headers left null or set to a look-and-feel UIResource are replaced, so a renderer a
      // caller set explicitly is kept.
      if (column.getHeaderRenderer() == null || column.getHeaderRenderer() instanceof UIResource) {
        // The column class is looked up by model index, since view columns can be reordered.
        Class<?> columnClass = table.getModel().getColumnClass(table.convertColumnIndexToModel(i));
        TableCellRenderer r = column.getCellRenderer() != null ? column.getCellRenderer() : table.getDefaultRenderer(columnClass);
        if (r instanceof JLabel) {
          JLabel label = (JLabel) r;
          int align = label.getHorizontalAlignment();
          if (align == JLabel.CENTER) {
            column.setHeaderRenderer(CharlesDefaultTableHeaderCellRenderer.LEFT);
          } else if (align == JLabel.RIGHT) {
            column.setHeaderRenderer(CharlesDefaultTableHeaderCellRenderer.CENTER);
          }
        }
      }
    }
  }

  public static void setTerminateEditOnFocusLost(JTable table) {
    // Sets Swing's terminateEditOnFocusLost client property, so the table ends editing when focus
    // leaves it.
    table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
  }

  /**
   * Sizes columns that still have Swing's default widths to fit their header and content,
   * measuring at most 100 rows.
   */
  public static boolean sizeColumnsToContent(JTable table) {
    boolean changed = false;
    for (int i = 0; i < table.getColumnCount(); i++) {
      TableColumn column = table.getColumnModel().getColumn(i);
      // These are Swing's TableColumn defaults (min 15, preferred and width 75, unbounded max), so
      // columns sized earlier, by a caller or a previous call, are skipped and repeat calls leave
      // them alone.
      if (column.getMinWidth() == 15 && column.getPreferredWidth() == 75 && column.getWidth() == 75 && column.getMaxWidth() == Integer.MAX_VALUE) {
        int width;

        TableModel model = table.getModel();
        SizedTableModel columnMetrics = model instanceof SizedTableModel ? (SizedTableModel) model : null;
        int modelColumnIndex = table.convertColumnIndexToModel(i);
        Integer provided;
        // Minimum width: a SizedTableModel value wins; otherwise the header renderer's preferred
        // width, or 20 when the table has no header.
        if (columnMetrics != null && (provided = columnMetrics.minWidth(modelColumnIndex)) != null) {
          width = provided;
        } else {
          if (column.getHeaderRenderer() != null) {
            width = column.getHeaderRenderer().getTableCellRendererComponent(table, column.getHeaderValue(), false, false, 0, i).getPreferredSize().width;
          } else {
            if (table.getTableHeader() == null) {
              width = 20;
            } else {
              width = table.getTableHeader().getDefaultRenderer().getTableCellRendererComponent(table, column.getHeaderValue(), false, false, 0, i).getPreferredSize().width;
            }
          }
        }
        // min is used later only for columns whose class is not one of the value types below.
        int min = width + table.getIntercellSpacing().width;

        model = table.getModel();
        columnMetrics = model instanceof SizedTableModel ? (SizedTableModel) model : null;
        modelColumnIndex = table.convertColumnIndexToModel(i);

        // Preferred width: again a model value wins; otherwise the wider of the header and the
        // content.
        if (columnMetrics != null && (provided = columnMetrics.preferredWidth(modelColumnIndex)) != null) {
          width = provided;
        } else {
          width = 0;
          TableCellRenderer renderer = column.getHeaderRenderer();
          if (renderer == null && table.getTableHeader() != null) {
            renderer = table.getTableHeader().getDefaultRenderer();
          }
          if (renderer != null) {
            width = renderer.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, 0, i).getPreferredSize().width;
          }

          renderer = table.getCellRenderer(0, i);
          // When the model says not to measure values, one reference value stands in for the
          // content, and the 300-pixel cap below does not apply.
          if (columnMetrics != null && !columnMetrics.measureColumnValues(modelColumnIndex)) {
            width = Math.max(renderer.getTableCellRendererComponent(table, columnMetrics.referenceValue(modelColumnIndex), false, false, 0, i).getPreferredSize().width, width);
          } else {
            int rowCount = table.getRowCount();
            if (rowCount > 0) {
              // measure at most 100 rows
              for (int row = 0; row < Math.min(100, rowCount); row++) {
                // View rows are converted to model rows, so sorting or filtering decides which
                // first rows are measured.
                Component c = renderer.getTableCellRendererComponent(table, model.getValueAt(table.convertRowIndexToModel(row), modelColumnIndex), false, false, row, i);
                int w = c.getPreferredSize().width;
                // Tree renderer components are given 4 extra pixels.
                if (c instanceof JTree)
                  w += 4;
                if (w > width)
                  width = w;
              }
            } else {
              // empty table: measure the renderer with a null value
              Component c = renderer.getTableCellRendererComponent(table, null, false, false, 0, i);
              int w = c.getPreferredSize().width;
              if (c instanceof JTree)
                w += 4;
              if (w > width)
                width = w;
            }
            // Measured widths are capped at 300: a 450-pixel cell with 8 pixels of spacing gives
            // min(300, 450) + 8 = 308.
            width = Math.min(300, width);
          }
        }
        width += table.getIntercellSpacing().width;

        model = table.getModel();
        columnMetrics = model instanceof SizedTableModel ? (SizedTableModel) model : null;
        modelColumnIndex = table.convertColumnIndexToModel(i);
        boolean preferred = columnMetrics != null ? columnMetrics.preferredWidthIsMaxWidth(modelColumnIndex) : false;

        // With preferredWidthIsMaxWidth the column cannot grow past its computed width.
        if (preferred) {
          column.setMaxWidth(width);
        } else {
          model = table.getModel();
          columnMetrics = model instanceof SizedTableModel ? (SizedTableModel) model : null;
          modelColumnIndex = table.convertColumnIndexToModel(i);
          // Otherwise the maximum scales with growWeight: weight 0, or no SizedTableModel, caps it
          // at 1000; weight 1 gives about Integer.MAX_VALUE; 0.5 gives about half of that.
          column.setMaxWidth((int) (1000.0f + (Integer.MAX_VALUE - 1000) * (columnMetrics != null ? columnMetrics.growWeight(modelColumnIndex) : 0.0f)));
        }
        column.setPreferredWidth(width);
        column.setWidth(width);

        Class<?> columnClass = table.getModel().getColumnClass(table.convertColumnIndexToModel(i));
        // Number, size, duration, boolean and date columns get a minimum equal to their full
        // width, so they do not shrink below their content; other columns may shrink to min.
        if (Number.class.isAssignableFrom(columnClass) || columnClass == LongWrapper.class ||
            columnClass == Duration.class || columnClass == Boolean.class || columnClass == Date.class) {
          column.setMinWidth(width);
        } else {
          column.setMinWidth(min);
        }
        changed = true;
      }
    }
    // True when at least one column was resized.
    return changed;
  }

  /**
   * Returns true only when every table found has no active editor or accepts stopping; all
   * children are visited even after one refuses, since &= does not short-circuit.
   */
  public static boolean stopEditing(Container container) {
    if (container instanceof JTable) {
      JTable table = (JTable) container;
      if (table.getCellEditor() != null) {
        return table.getCellEditor().stopCellEditing();
      }
      return true;
    } else {
      boolean b = true;

      for (Component c : container.getComponents()) {
        if (c instanceof Container) {
          b &= stopEditing((Container) c);
        }
      }
      return b;
    }
  }

}
