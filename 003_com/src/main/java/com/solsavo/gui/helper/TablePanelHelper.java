/*
 * Wraps an editable row model in a styled, sortable table and lazily builds a panel around it. The
 * panel holds an optional description text, the scrolling table, and a button bar with Add, Remove
 * and a text filter. Setters such as the label, row height, new-row column and row handler must be
 * called before the panel is first added, because it is built only once. The helper's table, model
 * and row handler are also read by the double-click and scroll listeners it installs.
 */
package com.solsavo.gui.helper;

import com.solsavo.gui.lib.PlaceholderTextField;
import com.solsavo.gui.lib.table.EditableRowTable;
import com.solsavo.gui.lib.table.NewRowHandler;
import com.solsavo.gui.lib.table.TableColumnEditors;
import com.solsavo.gui.lib.table.TableModelAdapter;
import com.solsavo.gui.transaction.chart.DefaultChartTableCellRenderer;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.IconLoader;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.gui.utils.UIUtils;
import com.xk72.util.ExpiringValue;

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

public class TablePanelHelper<T> {

    @Getter protected RowTable table;

    @Getter protected EditableRowTable<T> model;
    @Setter private String label;
    /**
     * Height of the table's layout row in logical pixels; with 150, the row constraint becomes
     * "[150lp,fill]".
     */
    @Setter private int rowHeight = 150;
    /**
     * An int defaults to 0, so after Add the first column is edited unless this is set; -1 turns
     * editing off.
     */
    @Setter protected int newRowColumn;

    private JPanel panel;
    private JPanel buttonPanel;
    private JTextArea descriptionArea;

    /**
     * When set before the panel is built, Add delegates to it and double-clicks on rows are sent
     * to it.
     */
    @Setter protected NewRowHandler<T> rowCreator;

    public TablePanelHelper(EditableRowTable<T> model) {
        this(model, new TableRowSorter(model));
    }

    @SuppressWarnings("unchecked")
    private TablePanelHelper(EditableRowTable<T> model, TableRowSorter<? extends EditableRowTable<T>> tableRowSorter) {
        this.model = model;
        this.table = new RowTable(this, model);
        TableUtils.applyTableStyle(this.table);
        TableUtils.enableTerminateEditOnFocusLost(table);
        this.table.setRowSorter(tableRowSorter);
        this.table.setDefaultRenderer(Object.class, DefaultChartTableCellRenderer.INSTANCE);
    }

    public final void focusTable() {
        table.requestFocusInWindow();
    }

    public final void setTableEnabled(boolean enabled) {
        table.setEnabled(enabled);
        // The selection is cleared on every enable change, so the Remove button's state starts
        // over from an empty selection.
        table.getSelectionModel().clearSelection();
        if (descriptionArea != null) {
            descriptionArea.setEnabled(enabled);
        }
    }

    protected JPanel buildButtonPanel() {
        return populateButtonPanel(new JPanel(new MigLayout("fill,ins 0", "[]3lp[]push[right]")), table, rowCreator, newRowColumn);
    }

    protected static <T> JPanel populateButtonPanel(JPanel panel, JTable table, NewRowHandler<T> rowCreator, int newRowColumn) {
        JButton addButton = new JButton();
        IconLoader.setButtonIcon(addButton, "add", "ui");
        addButton.addActionListener(new AddRowAction(table, rowCreator, newRowColumn));
        addButton.putClientProperty("JButton.buttonType", "gradient");
        RemoveAction removeAction = new RemoveAction("Remove", table);
        JButton removeButton = new JButton(removeAction);
        IconLoader.setButtonIcon(removeButton, "remove", "ui");
        removeButton.setHideActionText(true);
        removeButton.putClientProperty("JButton.buttonType", "gradient");

        // Remove starts disabled and depends on the selection listener to enable it, while Add
        // only follows the table's enabled state.
        if (!table.isEnabled()) {
            addButton.setEnabled(false);
        }
        removeButton.setEnabled(false);
        // Delete and Backspace both trigger the same remove action whenever focus is inside the
        // table.
        table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("DELETE"), "delete");
        table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("BACK_SPACE"), "delete");
        table.getActionMap().put("delete", removeAction);

        PlaceholderTextField filterField = createFilterField(table);
        // The filter is hidden when there is no sorter; its callback casts the sorter to
        // TableRowSorter.
        filterField.setVisible(table.getRowSorter() != null);

        table.getSelectionModel().addListSelectionListener(new AMFDataOutput(removeButton, table));
        table.addPropertyChangeListener("enabled", new ButtonStateListener(addButton, removeButton, table, filterField));
        table.addPropertyChangeListener("tableCellEditor", new CellEditorListener(removeButton, table));
        table.getModel().addTableModelListener(new ButtonsModelListener(removeButton, table));

        panel.add(addButton, "wmin 27lp");
        panel.add(removeButton, "wmin 27lp");
        panel.add(filterField, "gap r,wmin 200lp");

        return panel;
    }

    private static PlaceholderTextField createFilterField(JTable table) {
        final PlaceholderTextField filterField = new PlaceholderTextField();
        filterField.setPlaceholder("Filter");
        filterField.putClientProperty("JTextField.variant", "search");
        UIUtils.styleTextField(filterField);
        // Pattern.quote makes the typed text literal, so "a.b" matches only "a.b". regexFilter
        // with no column indices keeps rows where any column contains the text.
        ExpiringValue filterValue = new ExpiringValue(() -> ((TableRowSorter) table.getRowSorter()).setRowFilter(RowFilter.regexFilter(Pattern.quote(filterField.getText()))), 100L);
        filterField.getDocument().addDocumentListener(new FilterDocumentListener(filterValue));

        return filterField;
    }

    private static <T> boolean hasRemovableSelection(JTable table) {
        EditableRowTable<T> model = (EditableRowTable<T>) table.getModel();
        for (int row : table.getSelectedRows()) {
            if (model.isRemovable(table.convertRowIndexToModel(row))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Built on the first call only, so any setter called after that no longer affects the panel.
     */
    private JPanel getPanel() {
        if (panel == null) {
            TableColumnEditors.setupColumn(table, String.class);
            TableColumnEditors.setupColumn(table, Boolean.class);
            TableColumnEditors.setupColumn(table, Integer.class);
            TableColumnEditors.setupTable(table);

            if (rowCreator != null) {
                table.addMouseListener(new RowDoubleClickListener(this));
            }
            model.addTableModelListener(new ScrollToRowListener(this));

            if (model instanceof TableModelAdapter) {
                // Assumes the Boolean column editor is a DefaultCellEditor wrapping a JCheckBox,
                // and casts both.
                JCheckBox editorCheckbox = (JCheckBox) (((DefaultCellEditor) table.getDefaultEditor(Boolean.class))).getComponent();
                // apply a checkbox change in the first column to all other selected rows
                editorCheckbox.addChangeListener(e -> {
                    JCheckBox cb = (JCheckBox) e.getSource();
                    final Boolean b = cb.isSelected();
                    // Only edits in view column 0 spread to other rows.
                    if (table.getEditingColumn() != 0) {
                        return;
                    }
                    final JTable tbl = table;
                    int editingRow = tbl.getEditingRow();
                    // Spreading happens only when the edited row is part of the selection;
                    // clicking an unselected row's checkbox changes just that row.
                    if (tbl.isRowSelected(editingRow)) {
                        boolean changed = false;
                        for (int row : tbl.getSelectedRows()) {
                            // Rows that already hold the new value are skipped, so repaint is
                            // called only when some other row actually changed.
                            if (row != editingRow && !b.equals(tbl.getValueAt(row, 0))) {
                                tbl.setValueAt(b, row, 0);
                                changed = true;
                            }
                        }
                        if (changed) {
                            tbl.repaint();
                        }
                    }
                });
            }

            boolean hasLabel = label != null && label.length() > 0;

            // With no label and the default height, the row constraints are "[150lp,fill]3lp[]". A
            // label adds a leading "[]r" row for the description.
            panel = new JPanel(new MigLayout("wrap,fill,ins 0", "[fill,grow]", (hasLabel ? "[]r" : "") + "[" + rowHeight + "lp,fill]3lp[]"));

            if (hasLabel) {
                descriptionArea = FormUtils.createTextArea(label, 500);
                descriptionArea.setEnabled(table.isEnabled());
                panel.add(descriptionArea);
            }

            JScrollPane pane = new JScrollPane(table);
            // The scroll pane's width is fixed to the table's preferred width in pixels at the
            // time the panel is built.
            panel.add(pane, "push,width " + table.getPreferredSize().width + "px");
            buttonPanel = buildButtonPanel();
            panel.add(buttonPanel);
        }
        return panel;
    }

    public final void addTo(Container container) {
        this.addToWithConstraints(container, null);
    }

    public final void addToWithConstraints(Container container, String constraints) {
        // Extra constraints are appended after "grow,push". For example, "span" gives
        // "grow,push,span".
        container.add(getPanel(), "grow,push" + (constraints != null ? "," + constraints : ""));
    }

}
