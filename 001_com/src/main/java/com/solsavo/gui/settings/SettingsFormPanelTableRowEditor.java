/*
 * Adapts a settings form panel to table row callbacks. Each edit takes a panel from the supplier,
 * loads the row into it with setValue, stores the listener to report to, and opens a modal
 * SubSettingsDialog around the panel. Row callbacks use a RowEditListener tied to the row index
 * and model, while editWithListener takes the caller's listener. The dialog receives a
 * FormPanelChangeListener built from this editor and the panel.
 */
package com.solsavo.gui.settings;

import com.solsavo.gui.CharlesFrame;
import com.solsavo.gui.lib.table.RowCallback;
import com.solsavo.gui.lib.table.RowsTableModel;

import java.awt.Component;
import java.util.function.Supplier;

import org.eclipse.jdt.annotation.NonNull;

public final class SettingsFormPanelTableRowEditor<T> implements RowCallback<T> {
    /**
     * Called once per edit, before the dialog is built.
     */
    private Supplier<@NonNull ? extends AbstractSettingsFormPanel<T>> panelSupplier;
    /**
     * Replaced on every edit, so only the latest edit's listener is kept; volatile makes the
     * replacement visible across threads.
     */
    volatile EditListener<T> listener;

    public static <T> SettingsFormPanelTableRowEditor<T> of(final Supplier<@NonNull ? extends AbstractSettingsFormPanel<T>> panelSupplier) {
        return new SettingsFormPanelTableRowEditor<>(panelSupplier);
    }

    private SettingsFormPanelTableRowEditor(final Supplier<@NonNull ? extends AbstractSettingsFormPanel<T>> panelSupplier) {
        this.panelSupplier = panelSupplier;
    }

    @Override
    public final void onRowAt(final int rowIndex, final RowsTableModel<T> model) {
        this.editRow(model.getRowAt(rowIndex), rowIndex, model);
    }

    /**
     * A row passed directly has no known position, so -1 stands in as its index.
     */
    @Override
    public final void onRow(final T row, final RowsTableModel<T> model) {
        this.editRow(row, -1, model);
    }

    /**
     * The row is loaded into the panel before the listener is stored and the dialog opens.
     */
    private void editRow(final T row, final int rowIndex, final RowsTableModel<T> model) {
        final AbstractSettingsFormPanel<T> panel = this.panelSupplier.get();
        panel.setValue(row);
        this.listener = new RowEditListener(this, rowIndex, model);
        this.showPanelDialog(panel);
    }

    public final void editWithListener(final T row, final EditListener<T> updateListener) {
        final AbstractSettingsFormPanel<T> panel = this.panelSupplier.get();
        panel.setValue(row);
        this.listener = updateListener;
        this.showPanelDialog(panel);
    }

    /**
     * With a known parent component, create chooses the owner from it; otherwise the main frame
     * owns the dialog, and a null frame gives an ownerless one.
     */
    private SettingsDialog.SubSettingsDialog createDialog(final AbstractSettingsFormPanel<T> panel) {
        final Component relativeTo = panel.getSettingsFormPanelParent();
        final SettingsDialog.SubSettingsDialog dialog = relativeTo != null
                ? SettingsDialog.SubSettingsDialog.create(relativeTo, panel.getTitle(), panel)
                : new SettingsDialog.SubSettingsDialog(CharlesFrame.getInstance(), panel.getTitle(), panel);
        dialog.addChangeListener(new FormPanelChangeListener(this, panel));
        return dialog;
    }

    /**
     * Returns only after the modal dialog has closed.
     */
    private void showPanelDialog(final AbstractSettingsFormPanel<T> panel) {
        this.createDialog(panel).showDialog();
    }

    /**
     * Callback that receives the edited row.
     */
    public interface EditListener<T> {
        void updated(final T row);
    }
}
