/*
 * Wraps a RowsTableModel in a styled, sortable table and lazily builds a panel around it. The
 * panel holds an optional title text, the scroll pane and a button strip with add, remove and a
 * text filter. The constructor builds the table and its row sorter. The first call to attachTo
 * runs getPanel, which reads the setter-configured fields, installs renderers and listeners, and
 * caches the panel. Subclasses replace only the button strip through createButtonPanel. The static
 * addButtons wires the buttons to table selection, enabled state, cell editing and model changes
 * through listener objects.
 */
package com.solsavo.gui.helper;

import com.solsavo.gui.lib.PlaceholderTextField;
import com.solsavo.gui.lib.table.CheckableTableModel;
import com.solsavo.gui.lib.table.EnabledRenderer;
import com.solsavo.gui.lib.table.RowCallback;
import com.solsavo.gui.lib.table.RowsTableModel;
import com.solsavo.gui.lib.table.CharlesDefaultTableCellRenderer;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.IconLoader;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.gui.utils.UIUtils;
import com.xk72.util.ExpiringTask;

import java.awt.Container;
import java.util.regex.Pattern;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.RowFilter;
import javax.swing.table.TableRowSorter;

import lombok.Getter;
import lombok.Setter;

import net.miginfocom.swing.MigLayout;

public class BaseTableHelper<T> {

    @Getter
    protected ResizingTable table;
    @Getter
    protected RowsTableModel<T> model;
    @Setter
    private String title;
    /**
     * title, listHeight, column and rowListener are read when the panel is first built, so they
     * must be set before the first attachTo call. Later changes do not rebuild the panel.
     */
    @Setter
    private int listHeight = 150;

    @Setter
    protected int column;
    @Setter
    protected RowCallback<T> rowListener;
    
    /**
     * Created once by getPanel and reused on every later attach.
     */
    private JPanel panel, buttonPanel;
    private JTextArea titleArea;

    public BaseTableHelper(RowsTableModel<T> model) {
        this(model, new TableRowSorter<>(model));
    }

    /**
     * Takes the sorter as a parameter so the public constructor can build one bound to the same
     * model.
     */
    private BaseTableHelper(RowsTableModel<T> model, TableRowSorter<? extends RowsTableModel<T>> sorter) {
        this.model = model;
        table = new ResizingTable(this, model);

        TableUtils.applyTableStyle(table);
        TableUtils.enableTerminateEditOnFocusLost(table);
        table.setRowSorter(sorter);

        // Use the default cell renderer for all columns
        table.setDefaultRenderer(Object.class, CharlesDefaultTableCellRenderer.LEFT_RENDERER);
    }

    public final void focusTable() {
        table.requestFocusInWindow();
    }

    public final void setTableEnabled(final boolean enable) {
        table.setEnabled(enable);
        // Clearing the selection on any enable change means no rows stay selected across the
        // toggle.
        table.getSelectionModel().clearSelection();
        if (titleArea != null) {
            titleArea.setEnabled(enable);
        }
    }

    // Subclasses override to provide different buttons
    protected JPanel createButtonPanel() {
        // The three columns hold add, remove and the right-aligned filter field.
        return addButtons(
                new JPanel(new MigLayout("fill,ins 0", "[]3lp[]push[right]")),
                table,
                rowListener,
                column
        );
    }

    protected static <T> JPanel addButtons(JPanel panel, JTable table, RowCallback<T> rowListener, int column) {
        final RemoveRowsAction removeAction;
        final JButton addButton, removeButton;

        addButton = new JButton();
        IconLoader.setButtonIcon(addButton, "add", "ui");
        addButton.addActionListener(new AddRowAction(table, rowListener, column));
        addButton.putClientProperty("JButton.buttonType", "gradient");
        removeButton = new JButton(removeAction = new RemoveRowsAction("Remove", table));
        IconLoader.setButtonIcon(removeButton, "remove", "ui");
        removeButton.setHideActionText(true);
        removeButton.putClientProperty("JButton.buttonType", "gradient");

        // Add starts disabled if the table is already disabled. Remove always starts disabled
        // because nothing is selected yet.
        if (!table.isEnabled()) {
            addButton.setEnabled(false);
        }
        removeButton.setEnabled(false);

        // Delete and Backspace trigger the same remove action whenever focus is inside the table,
        // not only when the table itself has focus.
        table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("DELETE"), "delete");
        table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("BACK_SPACE"), "delete");
        table.getActionMap().put("delete", removeAction);
        PlaceholderTextField filterField = createFilterField(table);
        // The filter casts the row sorter when it applies, so the field is shown only when a
        // sorter exists.
        filterField.setVisible(table.getRowSorter() != null);

        table.getSelectionModel().addListSelectionListener(new RemoveButtonSelectionListener(removeButton, table));
        table.addPropertyChangeListener("enabled", new TableStateListener(addButton, removeButton, table, filterField));
        table.addPropertyChangeListener("tableCellEditor", new CellEditorAttacher(removeButton, table));
        table.getModel().addTableModelListener(new RemoveButtonModelListener(removeButton, table));

        panel.add(addButton, "wmin 27lp");
        panel.add(removeButton, "wmin 27lp");
        panel.add(filterField, "gap r,wmin 200lp");

        return panel;
    }

    /**
     * Remove is enabled while the table is enabled and not editing, and every selected row can be removed.
     */
    static void updateRemoveButton(JButton removeButton, JTable table) {
        boolean enable = table.isEnabled() && !table.isEditing() && table.getSelectedRowCount() > 0;
        // The check needs every selected row to be removable. For example, if view rows 0 and 2
        // are selected and model row 2 is not removable, remove stays disabled.
        if (enable && table.getModel() instanceof RowsTableModel<?> rows) {
            for (int row : table.getSelectedRows()) {
                enable &= rows.isRemovable(table.convertRowIndexToModel(row));
            }
        }
        removeButton.setEnabled(enable);
    }

    private static PlaceholderTextField createFilterField(JTable table) {
        var tf = new PlaceholderTextField();
        tf.setPlaceholder("Filter");
        tf.putClientProperty("JTextField.variant", "search");
        UIUtils.styleTextField(tf);
        // Pattern.quote makes the typed text match literally, so "a.b" matches only rows
        // containing the exact text "a.b". Document edits run the filter through an ExpiringTask
        // created with the value 100L.
        ExpiringTask task = new ExpiringTask(() -> ((TableRowSorter) table.getRowSorter()).setRowFilter(RowFilter.regexFilter(Pattern.quote(tf.getText()))), 100L);

        tf.getDocument().addDocumentListener(new DocumentUpdateListener(task));

        return tf;
    }

    private static <T> boolean hasRemovableSelection(JTable table) {
        final RowsTableModel<T> model = (RowsTableModel<T>) table.getModel();
        final int[] rows = table.getSelectedRows();

        for (int row : rows) {
            if (model.isRemovable(table.convertRowIndexToModel(row))) {
                return true;
            }
        }

        return false;
    }

    private JPanel getPanel() {
        StringBuilder rows;

        // Guards the one-time setup. Running it twice would register the renderers and listeners
        // twice.
        if (panel == null) {
            EnabledRenderer.wrapDefaultRenderer(table, String.class);
            EnabledRenderer.wrapDefaultRenderer(table, Boolean.class);
            EnabledRenderer.wrapDefaultRenderer(table, Integer.class);
            EnabledRenderer.wrapHeaderRenderer(table);

            // Double-clicking to edit a row is wired only when a row callback was set beforehand.
            if (rowListener != null) {
                table.addMouseListener(new TableDoubleClickHandler(this));
            }

            model.addTableModelListener(new RowInsertScroller(this));

            // With a checkable model, ticking the column 0 checkbox of a selected row copies the
            // new value to every other selected row. For example, with rows 1, 2 and 3 selected,
            // ticking row 2 sets rows 1 and 3 to the same value.
            if (model instanceof CheckableTableModel) {
                // Apply a checkbox change in the first column to all other selected rows
                ((JCheckBox) ((DefaultCellEditor) table.getDefaultEditor(Boolean.class)).getComponent()).addChangeListener(event -> {
                    final Boolean newValue = ((JCheckBox) event.getSource()).isSelected();
                    boolean modified = false;
                    JTable table;
                    int currentRow, currentCol;

                    // Changes outside column 0 are ignored.
                    if ((currentCol = (table = this.table).getEditingColumn()) != 0) {
                        return;
                    }

                    currentRow = table.getEditingRow();
                    // If the edited row is not part of the selection, only that row changes.
                    if (table.isRowSelected(currentRow)) {
                        for (int row : table.getSelectedRows()) {
                            if (row != currentRow && !newValue.equals(table.getValueAt(row, 0))) {
                                table.setValueAt(newValue, row, 0);
                                modified = true;
                            }
                        }

                        // The table repaints only when at least one other row actually changed
                        // value.
                        if (modified) {
                            table.repaint();
                        }
                    }
                });
            }
            // Row constraints are "[]r[150lp,fill]3lp[]" with a title and "[150lp,fill]3lp[]"
            // without one, using the default listHeight of 150.
            rows = new StringBuilder((title != null && title.length() > 0) ? "[]r" : "");
            rows.append("[").append(listHeight).append("lp,fill]3lp[]");

            panel = new JPanel(new MigLayout("wrap,fill,ins 0", "[fill,grow]", rows.toString()));

            if (title != null && title.length() > 0) {
                titleArea = FormUtils.createTextArea(title, 500);
                titleArea.setEnabled(table.isEnabled());
                panel.add(titleArea);
            }

            JScrollPane scrollPane = new JScrollPane(table);
            // The scroll pane width is fixed to the table's preferred width at build time.
            panel.add(scrollPane, "push,width " + table.getPreferredSize().width + "px");

            // Overridable call, so a subclass's button strip is used in place of the default one.
            buttonPanel = createButtonPanel();
            panel.add(buttonPanel);
        }

        return panel;
    }

    public final void attachTo(Container container) {
        attachTo(container, null);
    }

    public final void attachTo(Container container, String constraints) {
        // Extra constraints are appended after "grow,push". For example, "span" gives
        // "grow,push,span", and null gives just "grow,push".
        container.add(getPanel(), "grow,push" + ((constraints != null) ? ("," + constraints) : ""));
    }
}
